/*
 * Builds Apache HttpClient POST requests from a parameter map, runs them on the given client and
 * returns the raw response. The form variants flatten the map through addField, which recurses
 * into nested maps and collections to build bracketed field names, then URL-encode the fields as
 * UTF-8. postJson instead serialises the map with org.json into a single body. Nothing here reads
 * or closes the response, so the caller owns its entity.
 */
package com.telbero.android.controller.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The app's own HTTP post helper: post() posts a parameter map as form fields, nested maps and
 * lists as PHP-style bracket keys (User[mail], cart_item_ids[]); postJson() posts the map as a
 * JSON body.
 */
public final class HttpPostHelper {

	private HttpPostHelper() {
	}

	public static HttpResponse post(URI uri, Map params, DefaultHttpClient client)
			throws ClientProtocolException, IOException {
		return post(uri, params, null, client);
	}

	public static HttpResponse post(String url, Map params, DefaultHttpClient client)
			throws ClientProtocolException, IOException {
		// URI.create throws IllegalArgumentException on a malformed URL string, not an
		// IOException.
		return post(URI.create(url), params, null, client);
	}

	/**
	 * Posts the form fields; a JSON object goes along as the field "json_data".
	 */
	public static HttpResponse post(URI uri, Map params, JSONObject json, DefaultHttpClient client)
			throws ClientProtocolException, IOException {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Keys go through String.valueOf, so a null key becomes the field name "null".
				addField(fields, String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		if (json != null) {
			fields.add(new BasicNameValuePair("json_data", json.toString()));
		}
		HttpPost post = new HttpPost(uri);
		post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
		return client.execute(post);
	}

	/**
	 * Posts the whole map as one JSON object, lists and nested maps included.
	 */
	public static HttpResponse postJson(String url, Map params, DefaultHttpClient client)
			throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		StringEntity entity;
		try {
			entity = new StringEntity(new JSONObject(params).toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Rewrapped so the method keeps to its declared IOException; Java requires UTF-8
			// support, so this branch is not expected to run.
			throw new IOException(e.getMessage());
		}
		entity.setContentType("application/json; charset=utf-8");
		post.setEntity(entity);
		return client.execute(post);
	}

	private static void addField(List<NameValuePair> fields, String key, Object value) {
		if (value instanceof Map) {
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Example: key User with the map {mail: x} yields the field User[mail]=x, and
				// deeper maps keep appending brackets.
				addField(fields, key + "[" + entry.getKey() + "]", entry.getValue());
			}
		} else if (value instanceof Collection) {
			int i = 0;
			for (Iterator it = ((Collection) value).iterator(); it.hasNext(); i++) {
				Object item = it.next();
				// Plain items share an empty index, so [3, 5] under cart_item_ids gives
				// cart_item_ids[]=3 and cart_item_ids[]=5. Maps or lists inside a list take their
				// position instead, e.g. items[0][id], so each item's fields stay grouped.
				addField(fields, key + (item instanceof Map || item instanceof Collection ? "[" + i + "]" : "[]"), item);
			}
		} else if (value != null) {
			// Only reached for non-null values, so a null entry produces no field at all; anything
			// else is sent as its toString.
			fields.add(new BasicNameValuePair(key, value.toString()));
		}
	}
}
