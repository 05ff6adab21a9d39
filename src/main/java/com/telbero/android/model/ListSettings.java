package com.telbero.android.model;

import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of list settings (view type and sort type)
 *
 */
public final class ListSettings extends JsonModel {
	private final static String TAG = "ListSettings";
	
	/**
	 * Defaults are a list view sorted by price relevance.
	 */
	public ListSettings() {		
		super();
		
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("view_type", "list");
			obj.put("sort_type", "price_relevance");
		} catch (JSONException e) {
			Log.e(TAG, obj.toString());
		}
		
		load(obj);		
	}
	
	/**
	 * A null or unparsable string leaves json as an empty object, so a later setValue still has
	 * somewhere to write.
	 */
	public ListSettings(String jsonStr) {
		super();
		json = new JSONObject();
		if(jsonStr != null){
			try {
				JSONObject obj = new JSONObject(jsonStr);
				load(obj);
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}		
		}
	}
	
	private void load(JSONObject obj) {
		try {
			Iterator<?> keys = obj.keys();
			// json is assigned before the values are copied, so the setValue override writes them
			// back into the same object.
			json = obj;		
			while(keys.hasNext()) {
				String key = (String) keys.next();
				
				setValue(key, obj.getString(key));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	@Override
	public void setValue(String key, String value) {
		super.setValue(key, value);
		try {
			json.put(key, value);
		} catch (JSONException e) {			
			Log.e(TAG, e.getMessage());
		}
	}	
	
	@Override
	public String toString() {
		if(json != null)
			return json.toString();
		else return "";
	}
}
