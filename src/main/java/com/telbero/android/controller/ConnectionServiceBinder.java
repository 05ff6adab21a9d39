/*
 * Client side of a JSON HTTP API, exposed through an Android Binder. Each public method builds a
 * request URI with buildUri, which adds the device id, the given parameters, the locale language
 * and the app version. It then sends the request in one of two ways: as a GET through callUncached
 * or callCached, both of which use callApi, or as a POST through HttpPostHelper. The JSON response
 * is returned as is or wrapped in a model object. The shared state lives in these fields:
 * lastResponse holds the most recent parsed response, and callers read it right after their own
 * call; cacheDb stores responses keyed by the full URI string; noMorePages stops the paged list
 * getters; offline makes callApi return null without sending anything. configureUrls must run
 * before any request, because it sets service.apiUrl and service.httpClient, which every request
 * path uses.
 */
package com.telbero.android.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.RemoteException;
import android.util.Log;

import com.telbero.android.controller.http.HttpPostHelper;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.ToggleCallback;
import com.telbero.android.controller.http.MultipartEntity;
import com.telbero.android.controller.content.mime.BinaryContent;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CatalogList2;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.FavouriteListResult;
import com.telbero.android.model.ItemDetails;
import com.telbero.android.model.LazyFields;
import com.telbero.android.model.OrderCollection;
import com.telbero.android.model.SearchResult;
import com.telbero.android.model.ShippingServices;
import com.telbero.android.model.ShopInfo;
import com.telbero.android.model.ShopItemReview;
import com.telbero.android.model.ShopListResult;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.model.UserContact;
import com.telbero.android.model.UserEntity;
import com.telbero.android.model.UserInfo;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.model.ValueMap;
import com.telbero.android.model.catalog.CatalogInfo;
import com.telbero.android.view.CatalogList;
import com.telbero.android.view.ShopList;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.ShopsByCategoryList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods marked synchronized serialize on this binder. The others share the same fields,
 * lastResponse above all, so a result taken from lastResponse belongs to whichever call wrote it
 * last.
 */
public class ConnectionServiceBinder extends Binder {

	/**
	 * Country code placed in the API path by configureUrls. It starts as "DE" and loadMarketplace
	 * replaces it from preferences or from the defaultMarketplace resource.
	 */
	private String marketplace = "DE";

	/**
	 * Owning service. It holds apiUrl, deviceId, appVersion, autologinKey and the shared
	 * httpClient, which all request paths read.
	 */
	private ConnectionServiceImpl service;

	/**
	 * Stop flag for the paged list getters. It is set when a response's has_more is missing or
	 * JSON null. While it is set, getCategories2, getNewShops2, getShopsByCategory2,
	 * getTestShops2, getShops2, getCatalogList2 and getTopShops2 all return null at once, until
	 * resetNoMorePages clears it.
	 */
	private boolean noMorePages;
	/**
	 * Playground choice from the last configureUrls call. It is used again when configureUrls
	 * receives null.
	 */
	private boolean usePlayground = false;
	/**
	 * Parsed body of the last GET call, or of getShopItems. callUncached and callCached overwrite
	 * it, with null on failure, so each caller checks it right after its own call.
	 */
	private JSONObject lastResponse = null;
	private CacheDatabase cacheDb = null;
	/**
	 * One-shot flag set by skipNextCache. callCached then fetches from the network instead of
	 * using a stored row, and clears the flag after a pass that completes without an exception.
	 */
	private boolean skipCache = false;
	/**
	 * True when the last callCached answer came from the database. callApi sets it back to false
	 * once a request has been attempted.
	 */
	private boolean fromCache = false;
	/**
	 * Item offset of the last category request (limit times page). It is set back to 0 on the last
	 * page or by resetHomeOffset.
	 */
	private int pageOffset = 0;
	private int requestCount = 0;
	/**
	 * When true, callApi returns null without touching the network. checkNetwork, appStart and
	 * setOffline change it.
	 */
	private boolean offline = false;

	public ConnectionServiceBinder(ConnectionServiceImpl service) {
		super();
		this.service = service;
	}

	/**
	 * Sends the start-up GET with the user's mail, the stored autologin key, the carrier name, the
	 * device model and the SDK level. It sets offline from the outcome. Because callApi checks
	 * offline before sending, this call itself returns null without a request while offline is
	 * set. checkNetwork or setOffline(false) has to clear the flag first.
	 */
	public synchronized JSONObject appStart(String eMail,
			String carrierName) throws RemoteException {

		TelberoActivity.prepareSession();

		// App Start
		URI uri;

		// Check Marketplace
		loadMarketplace();

		// eMail
		String params = "&mail=" + eMail;

		// Autologin
		params += "&autologin_key=" + this.service.autologinKey;

		// A null carrier still sends the key "carrier_name", with no value. The mail and the
		// autologin key above are appended without URL encoding.
		if (carrierName == null) {
			params += "&carrier_name";
		} else {
			params += "&" + encodeParam("carrier_name", carrierName);
		}

		// Example result: params becomes
		// "&mail=M&autologin_key=K&carrier_name=C&device_name=MODEL&os_version=30". buildUri keeps
		// the leading '&' as is.
		params += "&" + encodeParam("device_name", android.os.Build.MODEL) + "&"
				+ encodeParam("os_version", android.os.Build.VERSION.SDK_INT + "");

		String logMsg = "using " + service.apiUrl + "/app_start?device_id=" + this.service.deviceId + params;

		uri = buildUri("app_start", params, true);
		// Success means callApi parsed a non-null JSON object. That object is returned and the
		// binder is marked online.
		if (callUncached(uri, "app_start")) {
			setOffline(false);
			return this.lastResponse;
		} else {
			setOffline(true);
			return null;
		}
	}

	/**
	 * POSTs the new mail nested under "User" and parses the reply. BasicResponseHandler throws for
	 * HTTP status 300 or higher. That exception, a parse failure or a null URI all end in
	 * handleException, and the method returns null.
	 */
	public synchronized JSONObject changeMail(String neueMail) {

		try {
			URI uri;

			uri = buildUri("user_change_mail", null, true);
			HashMap<String, Object> transferData = new HashMap<String, Object>();
			Map<String, String> user = new HashMap<String, String>();

			user.put("mail", neueMail);

			transferData.put("User", user);

			HttpResponse response = HttpPostHelper.post(
					uri, transferData,
					this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			JSONObject json = new JSONObject(
					responseHandler.handleResponse(response));

			return json;

		} catch (Exception e) {
			handleException(e);
			return null;
		}
	}

	/**
	 * Unlike changeMail, the old and new passwords go as top-level fields, not nested under
	 * "User". A failure returns null after handleException.
	 */
	public synchronized JSONObject changePassword2(String alt,
			String neu) {
		try {
			URI uri = buildUri("user_change_password", null, true);
			HashMap<String, Object> transferData = new HashMap<String, Object>();

			transferData.put("old_password", alt);
			transferData.put("password", neu);

			HttpResponse response = HttpPostHelper.post(
					uri, transferData,
					this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			JSONObject json = new JSONObject(
					responseHandler.handleResponse(response));

			return json;

		} catch (Exception e) {
			handleException(e);
			return null;
		}

	}

	/**
	 * POSTs first name, surname and company under "User" to user_change_data. A failure returns
	 * null.
	 */
	public synchronized JSONObject changeUserData(String firstName,
			String lastName, String company) {

		try {
			URI uri;

			uri = buildUri("user_change_data", null, true);
			HashMap<String, Object> transferData = new HashMap<String, Object>();
			Map<String, String> user = new HashMap<String, String>();

			user.put("first_name", firstName);
			user.put("surname", lastName);
			user.put("company", company);

			transferData.put("User", user);

			HttpResponse response = HttpPostHelper.post(
					uri, transferData,
					this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			JSONObject json = new JSONObject(
					responseHandler.handleResponse(response));

			return json;

		} catch (Exception e) {
			handleException(e);
			return null;
		}

	}

	/**
	 * Uses the same user_change_data endpoint as changeUserData, but sends the address fields
	 * under "User". The plz argument goes as zipcode and country as country_id.
	 */
	public synchronized JSONObject changeAddress2 (
			String street,
			String street2,
			String plz,
			String city,
			String country,
			String state
			) {

		try {
			URI uri;

			uri = buildUri("user_change_data", null, true);
			HashMap<String, Object> transferData = new HashMap<String, Object>();
			Map<String, String> user = new HashMap<String, String>();

			user.put("street", street);
			user.put("street_2", street2);
			user.put("city", city);
			user.put("zipcode", plz);
			user.put("country_id", country);

			// An empty state leaves state_id out entirely, so the server gets no state field
			// rather than an empty one.
			if (state.length() > 0)
				user.put("state_id", state);

			transferData.put("User", user);

			HttpResponse response = HttpPostHelper.post(
					uri, transferData,
					this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			JSONObject json = new JSONObject(
					responseHandler.handleResponse(response));

			return json;

		} catch (Exception e) {
			handleException(e);
			return null;
		}

	}

	/**
	 * Cached, a single page: the paged lists' noMorePages does not stop it.
	 */
	public final synchronized JSONObject getPartnerOrderHistory() {

		// The javadoc above says the request is cached. It sends no parameters besides the
		// defaults that buildUri adds.
		URI uri;

		// Reassigns the current cache, so the request uses whichever cacheDb an earlier call set.
		setCacheDb(this.cacheDb);

		uri = buildUri("thomann_order_history", null, false);
		JSONObject output;

		// callCached returns false when no cacheDb has been set yet. In that case the result is
		// null and no request is made.
		if (callCached(uri, "getPartnerHistory")) {
			if (this.lastResponse != null) {
				output = this.lastResponse;
			} else {
				output = null;
				Log.w("Connection:getPartnerOrderHistory",
						"ServerResponse == null");
			}
		} else {
			output = null;
		}

		return output;
	}

	/**
	 * Uncached GET of the logged-in user's data, wrapped in UserInfo. It returns null when the
	 * call fails or the body is empty.
	 */
	public synchronized UserInfo getUserData2() {
		UserInfo userInfo;
		URI uri;
		uri = buildUri("user_get_data", null, true);
		if (callUncached(uri, "getUserData")) {
			if (this.lastResponse != null) {
				userInfo = new UserInfo(this.lastResponse);
			} else {
				userInfo = null;
				Log.w("Connection:getProductDetails", "ServerResponse == null");
			}
		} else {
			userInfo = null;
		}
		return userInfo;
	}

	/**
	 * Returns the cookies held by the shared httpClient's cookie store. The client must exist
	 * already, which configureUrls ensures.
	 */
	public synchronized List<Cookie> getCookies2() {
		return this.service.httpClient
				.getCookieStore().getCookies();
	}

	/**
	 * Reads the marketplace from the "telbero" preferences. If none is stored, it falls back to
	 * the defaultMarketplace resource.
	 */
	private void loadMarketplace() {
		// Reads the app's private preference file. The fallback is the resource string, so a
		// stored value always wins over the default.
		SharedPreferences settings = this.service.getSharedPreferences(
				"telbero", Context.MODE_PRIVATE);
		this.marketplace = settings
				.getString(
						"currentMarketplace",
						this.service
								.getString(R.string.defaultMarketplace));
		String logMsg = "Current Marketplace: " + this.marketplace;

	}

	/**
	 * Returns the marketplace as last loaded or set. configureUrls reloads it from preferences.
	 */
	public String getMarketplace() {
		return this.marketplace;
	}

	/*
	 * 
	 * ----- Log App Crash
	 */

	public void logAppCrash(String os_version, String device_name,
			String error_log, String error_name, String device_manufacturer,
			String app_version) throws RemoteException {

		String logMsg = "using " + this.service.apiUrl + "/misc_log_app_crash";
		String log_1 = "app-version " + app_version;
		String log_2 = "device_name" + device_name;
		String log_3 = "device_manufacturer" + device_manufacturer;
		String log_4 = "error_log" + error_log;
		String log_5 = "os_version" + os_version;
		String log_6 = "error_name" + error_name;

		URI uri;

		// Six crash fields are posted by name. The strings built above are not sent.
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("device_name", device_name);
		paraMap.put("device_manufacturer", device_manufacturer);
		paraMap.put("error_log", error_log);
		paraMap.put("os_version", os_version);
		paraMap.put("app_version", app_version);
		paraMap.put("error_name", error_name);

		try {
			// The response is ignored and nothing is returned. A failing request is only passed to
			// handleException.
			uri = buildUri("misc_log_app_crash", null, true);
			HttpResponse response = HttpPostHelper.post(
					uri, paraMap,
					this.service.httpClient);

		} catch (Exception e) {
			handleException(e);
		}

	}

	/**
	 * Reports whether the last callCached result was served from the database. It stays false
	 * after any network attempt.
	 */
	public final boolean isFromCache() {
		return fromCache;
	}

	/**
	 * Wrapper für API-Call
	 * 
	 * @param uri
	 *            URI
	 */
	private synchronized JSONObject callApi(URI uri, String source) {
		// Core GET used by callUncached and callCached. It returns the parsed JSON object, or null
		// when offline, on an HTTP error status or on any exception.
		JSONObject output = null;
		try {
			// Offline short-circuit: no request is made and fromCache keeps its previous value.
			if (isOffline()) {
				String logMsg = "Connection:" + source;
				return output;
			}

			String logMsg = "DO API CALL with URL = " + uri;

			HttpGet httpget = new HttpGet(uri);
			String logMsgTag = "Connection:" + source;
			Log.w("ConnectionService", "Trying to send data...");

			// Times only the execute call. The body read and parse that follow are not included in
			// the logged time.
			StopWatch stopwatch = new StopWatch("apiCall");
			stopwatch.start();

			HttpResponse response = this.service.httpClient
					.execute(httpget);
			stopwatch.stop();
			// only the path is logged, the query may carry the autologin key
			Log.w("apiCall", "Gemessene Zeit f\u00FCr " + uri.getPath() + ": "
					+ stopwatch.getElapsedTime() + "ms");

			// Reset after the network answered, so isFromCache is false for any response that did
			// not come from the database.
			this.fromCache = false;

			Log.w("ConnectionService", "Received answer from server...");
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			logCookies("apiCall");

			// BasicResponseHandler returns the body for status codes below 300 and throws
			// HttpResponseException otherwise. That exception is handled in the first catch, not
			// by handleException.
			output = new JSONObject(
					responseHandler.handleResponse(response));
		} catch (HttpResponseException e) {
			System.err.println(e.getMessage());
			this.fromCache = false;
		} catch (Exception e) {
			handleException(e);
			this.fromCache = false;
		} 
		return output;
	}

	/**
	 * Calls callApi and returns a boolean result
	 * 
	 * @param uri
	 * @param source
	 * @return Executed with result
	 */
	private boolean callUncached(URI uri, String source) {
		// Network-only variant. lastResponse is overwritten even when the call yields null, and
		// the boolean is simply whether a JSON object came back.
		String logMsg = "Starting UNCACHED API CALL for " + source;
		String logMsg2 = "URL = " + uri;
		this.lastResponse = this.callApi(uri, source);
		return this.lastResponse != null;
	}

	/**
	 * 
	 * @param uri
	 * @param source
	 * @return True if successful
	 */
	private boolean callCached(URI uri, String source) {
		// Cache-first GET. The key is uri.toString(), so any difference in parameter order,
		// language or version makes a separate entry. It returns true after a pass that completes
		// without an exception. That can include a network result of null in the duplicate-row
		// branch, which is why callers check lastResponse as well.
		boolean result = false;

		String logMsg = "Starting CACHED API CALL for " + source;
		String logMsg2 = "URL = " + uri;

		// Cleared first, so a false return or a skipped lookup leaves lastResponse null rather
		// than holding an older answer.
		this.lastResponse = null;
		if (this.cacheDb == null) {
			Log.e("Connection:" + source,
					"cachedApiCall needs cacheDb to be valid!");
		} else {
			try {
				Cursor cursor = this.cacheDb.loadString(uri.toString());

				String logMsg3 = " ROWCOUNT (cacheDb): " + cursor.getCount();

				// Es gibt _GENAU_ EINEN Treffer
				if ((!skipCache) && (cursor.getCount() == 1)
						&& cursor.moveToFirst()) {
					String logMsgTag = "Connection:" + source;
					this.lastResponse = new JSONObject(cursor.getString(0));
					this.fromCache = true;
				} else if (!this.skipCache && cursor.getCount() != 0) {
					Log.w("Connection:" + source,
							"cachedApiCall suspects a DB constraint ERROR - CACHE IGNORED!");
					this.lastResponse = callApi(uri, source);
				} else {
					// No row, or skipCache set: fetch and store. If the fetch yields null,
					// toString throws, handleException logs it and the method returns false with
					// skipCache still set.
					this.lastResponse = callApi(uri, source);

					Long lastChangeId = this.cacheDb.storeString(
							uri.toString(), this.lastResponse.toString());
					String logMsgTag = "Connection:" + source;
					String logMsgText = "cachedApiCall: WROTE RESPONSE TO DB. CHANGE-ID: "
							+ lastChangeId;
				}

				// The skip applies to one pass only. It is cleared here, which is reached only
				// when none of the branches above threw.
				if (this.skipCache) {
					this.skipCache = false;
				}
				cursor.close();
				result = true;
			} catch (Exception e) {
				handleException(e);
			}
		}
		return result;
	}

	/**
	 * 
	 * @param favoriteId
	 * @return
	 */
	public final boolean deleteFavoriteReduction(String favoriteId) {

		// Removes a stored favourite price from the cache database. It returns false when cacheDb
		// or the id is null, or when the removal throws.
		boolean resultBool = false;

		if (this.cacheDb != null && favoriteId != null) {
			try {
				this.cacheDb.removeFavorite(favoriteId);

				resultBool = true;
			} catch (Exception e) {
				String logMsg = "deleteFavoritReduction_error: " + e.getMessage();
				e.printStackTrace();
				resultBool = false;
			}

		}

		return resultBool;

	}

	/**
	 * 
	 * @param favoritId
	 * @param itemData
	 * @return
	 */
	public final boolean saveFavoriteReduction(String favoritId,
			String itemData) {

		// Stores itemData under the favourite id in the cache database. It returns false when
		// cacheDb or the id is null, or when storing throws.
		boolean resultBool = false;

		if (this.cacheDb != null && favoritId != null) {
			try {
				this.cacheDb.saveFavoritePrice(favoritId, itemData);
				resultBool = true;
			} catch (Exception e) {
				String logMsg = "saveFavoriteReduction_error: " + e.getMessage();
				e.printStackTrace();
			}

		}

		return resultBool;

	}

	/**
	 * builds the API URI for the given path and parameters
	 * 
	 * @param path
	 * @param params
	 * @param ssl
	 * @return URI or null
	 */
	private URI buildUri(String path, String params, boolean ssl) {
		// Builds apiUrl/path?device_id=...&params&lang=..&ver=... Example: path "shop_get_sectors"
		// with params "&page=2" gives apiUrl +
		// "/shop_get_sectors?device_id=D&page=2&lang=de&ver=V". It returns null for a null or
		// empty path, or when the URI syntax is invalid.
		URI uri = null;
		String encodedPath = "";

		if (path == null || path.equals("")) {
			return null;
		}

		// Build URL for
		encodedPath = "device_id=" + this.service.deviceId;

		// Params are appended as given, and a separator is added only when they lack a leading
		// '&'. Only ver is encoded here, so values with spaces or reserved characters must pass
		// through encodeParam or encodeValue first, or new URI throws.
		if (params != null && !params.equals("")) {
			if (params.charAt(0) == '&') {
				encodedPath += params;
			} else {
				encodedPath += "&" + params;
			}
		}

		try {
			String targetUrl = this.service.apiUrl + "/"
					+ path + "?" + encodedPath + "&lang="
					+ java.util.Locale.getDefault().getLanguage() + "&"
					+ encodeParam("ver", this.service.appVersion);

			uri = new URI(targetUrl);
		} catch (URISyntaxException e) {
			String err = "ERROR: Tried to create an illegal URI: "
					+ this.service.apiUrl + "/" + encodedPath;
			e.printStackTrace();
		}

		return uri;
	}

	/**
	 * Same as the private overload, except that the path is used as the whole URL base, with no
	 * apiUrl prefix. Calls in this class pass String or null params, so Java resolves them to the
	 * private String overload, which is the more specific type.
	 */
	public final URI buildUri(String path, CharSequence params2, boolean ssl) {

		URI uri = null;
		String encodedPath = "";

		if (path == null || path.equals("")) {
			return null;
		} else {

			// Build URL for
			encodedPath = "device_id=" + this.service.deviceId;

			if (params2 != null && !params2.toString().equals("")) {
				if (params2.charAt(0) == '&') {
					encodedPath += params2;
				} else {
					encodedPath += "&" + params2;
				}
			}

			try {
				// Example: path "P" with params "a=1" gives "P?device_id=D&a=1&lang=..&ver=..".
				// The caller supplies the scheme and host inside path.
				String targetUrl = path + "?"
						+ encodedPath + "&lang="
						+ java.util.Locale.getDefault().getLanguage() + "&"
						+ encodeParam("ver", this.service.appVersion);
				uri = new URI(targetUrl);
			} catch (URISyntaxException e) {
				String err = "ERROR: Tried to create an illegal URI: "
						+ this.service.apiUrl + "/" + encodedPath;
				e.printStackTrace();
			}

			return uri;
		}
	}

	/**
	 * encodes a key/value - pair to provide it as an URI parameter
	 * 
	 * @param name
	 * @param val
	 * @return name=val, URL-encoded
	 */
	private static String encodeParam(String name, String val) {
		// Encodes both sides with UTF-8 form encoding. Example: ("carrier_name", "A B") gives
		// "carrier_name=A+B". It returns null only if UTF-8 is unsupported.
		String param = null;
		try {
			param = URLEncoder.encode(name, "UTF-8") + "="
					+ URLEncoder.encode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			String err = "ERROR while trying to encode URI params: " + name
					+ "/" + val;
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * encodes a value to provide it as an URI parameter
	 * 
	 * @param val
	 * @return the URL-encoded value
	 */
	private static String encodeValue(String val) {
		// Encodes a single value the same way. Example: "A&B" gives "A%26B", so it cannot split
		// the query.
		String param = null;
		try {
			param = URLEncoder.encode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			String err = "ERROR while trying to encode URI params: " + val;
			e.printStackTrace();
		}
		return param;
	}

	/**
	 * @param cacheDb
	 */
	public void setCacheDb(CacheDatabase cacheDb) {
		// Most getters call this with their argument. The last database passed stays in use for
		// calls that rely on this.cacheDb, such as getCart, logout2 and getCatalogInfos.
		this.cacheDb = cacheDb;
	}

	/**
	 * Mark API-CALL to skip caching for one response
	 */
	public void skipNextCache() {
		// Affects only the next callCached call, whichever method makes it.
		this.skipCache = true;
	}

	public JSONObject getSpotlightApp2(String tester_name, String code) {
		// Uncached GET with both values encoded. When the URI cannot be built, the method returns
		// an object carrying uriFailure instead of null, so callers can tell a bad URI from a
		// failed request.
		JSONObject output = null;
		URI uri;
		try {
			String params = "&" + encodeParam("tester_name", tester_name) + "&"
					+ encodeParam("code", code);

			uri = buildUri("misc_get_spotlight_app", params, true);

			if (uri != null) {
				if (callUncached(uri, "misc_get_spotlight_app")) {
					output = this.lastResponse;
				}
			} else {
				output = new JSONObject();
				output.put("uriFailure", true);
			}
		} catch (Exception e) {
			handleException(e);
		}
		return output;

	}

	/**
	 * The coupon is encoded before being appended. The same uriFailure marker is returned when
	 * buildUri yields null.
	 */
	public JSONObject addCoupon2(String coupon) {
		URI URI = null;
		JSONObject responseJSON = null;
		try {
			URI = buildUri("cart_add_coupon", "&code=" + encodeValue(coupon),
					false);

			if (URI != null) {
				if (callUncached(URI, "addCoupon")) {
					responseJSON = this.lastResponse;
				}
			} else {
				responseJSON = new JSONObject();
				responseJSON.put("uriFailure", true);
			}
		} catch (Exception e) {
			handleException(e);
		}
		return responseJSON;
	}

	@SuppressWarnings("unchecked")
	public JSONObject addCartItems(Map paraMap) {
		URI url;
		HttpResponse response;
		JSONObject json = null;
		try {
			String logMsg = "using " + this.service.apiUrl + "/cart_add_items?device_id=" + this.service.deviceId;
			// The map is posted as JSON through postJson. If buildUri yields null, toASCIIString
			// throws, handleException runs and the method returns null.
			url = this.buildUri("cart_add_items", null, true);
			response = HttpPostHelper.postJson(
					url.toASCIIString(), paraMap,
					this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			json = new JSONObject(responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	public JSONObject paypalExpressCheckout(Map paraMap) {
		URI url;
		HttpResponse response;
		JSONObject json = null;
		try {
			String logMsg = "using " + this.service.apiUrl + "/cart_add_items?device_id=" + this.service.deviceId;
			// The same JSON POST shape as addCartItems, sent to the paypal_express_checkout
			// endpoint.
			url = this.buildUri("paypal_express_checkout", null, true);
			response = HttpPostHelper.postJson(
					url.toASCIIString(), paraMap,
					this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			json = new JSONObject(responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
		}
		return json;
	}

	/**
	 * 
	 * @param itemNum
	 * @return
	 */
	public JSONObject deleteCartItem(String itemNum) {

		HttpResponse response = null;

		// The single item number is wrapped in a one-element list under cart_item_ids.
		Map<String, Object> paraMap = new HashMap<String, Object>();

		ArrayList<String> cartItemId = new ArrayList<String>();

		cartItemId.add(itemNum);

		paraMap.put("cart_item_ids", cartItemId);

		JSONObject json = null;
		try {
			// The URL is assembled directly rather than through buildUri, so this request carries
			// only device_id, with no lang or ver.
			URI url = new URI(this.service.apiUrl + "/cart_delete_items?device_id="
					+ this.service.deviceId);

			response = HttpPostHelper.postJson(
					url.toASCIIString(), paraMap,
					this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// The body is parsed before the status is read. An error status throws in
			// handleResponse and the method returns null.
			json = new JSONObject(responseHandler.handleResponse(response));

			String logMsg = "STATUSCODE: "
					+ response.getStatusLine().getStatusCode();

		} catch (Exception e) {
			handleException(e);
		}

		return json;

	}

	/**
	 * @param barcode
	 * @param cacheDb
	 * @return
	 */
	public SearchResult searchBarcodeRedirect(String barcode,
			CacheDatabase cacheDb) {
		SearchResult searchResult = null;
		URI uri;

		// Both the barcode and the database are required. Without either, null is returned and
		// nothing is sent.
		if (barcode == null || cacheDb == null) {
			searchResult = null;
		} else {
			// The barcode is appended unencoded as the key parameter.
			String parameter = "&key=" + barcode;
			setCacheDb(cacheDb);
			uri = buildUri("misc_get_qr_redirect_url", parameter, true);
			if (callCached(uri, "getBarcodeSearch")) {
				if (this.lastResponse != null) {
					searchResult = new SearchResult(this.lastResponse);
				} else {
					searchResult = null;
					Log.w("CONNECTION", "getBarcodeSearch: ServerResponse == null");
				}
			} else {
				searchResult = null;
			}
		}
		return searchResult;
	}

	/**
	 * 
	 * @param barcode
	 * @param cacheDb
	 * @return
	 */
	public SearchResult searchBarcode(String barcode, CacheDatabase cacheDb) {
		SearchResult searchResult = null;
		URI uri;

		// The single '|' evaluates both sides, but the outcome matches '||' because neither
		// operand has side effects.
		if (barcode == null | cacheDb == null) {
			searchResult = null;
		} else {
			setCacheDb(cacheDb);
			barcode = barcode.replace(" ", "%20");
			// Always requests the first page of 12 results, with shop infos.
			String parameter = "&" + encodeParam("barcode", barcode)
					+ "&lang=de_DE&page=0&limit=12&shopinfos=1";
			String logMsg = "getBarcodeSearch using " + parameter;
			uri = buildUri("shop_search_barcode", parameter, true);
			if (callCached(uri, "getBarcodeSearch")) {
				if (this.lastResponse != null) {
					searchResult = new SearchResult(this.lastResponse);
				} else {
					searchResult = null;
					Log.w("CONNECTION", "getBarcodeSearch: ServerResponse == null");
				}
			} else {
				searchResult = null;
			}
		}
		return searchResult;
	}

	/**
	 * 
	 * @param searchString
	 * @param shopNo
	 * @param shopNoIsUid
	 * @param cacheDb
	 * @return
	 */
	public SearchResult searchItems(int page, String searchString, int shopNo,
			CacheDatabase cacheDb, long rangeStart, long rangeEnd, String sort,
			boolean shopNoIsUid) {

		URI uri;

		// Paged search, cached per full URI, so each page, price range and sort combination is
		// stored separately.
		setCacheDb(cacheDb);

		String parameter = "&" + encodeParam("search_string", searchString)
				+ "&lang=de_DE&page=" + page + "&limit=12&shopinfos=1";

		// The flag picks the parameter name: true sends shop_number, false sends shop_id.
		if (shopNoIsUid) {
			parameter += "&shop_number=" + shopNo;
		} else {
			parameter += "&shop_id=" + shopNo;
		}

		// -1 means unset. If either bound is set, both are sent. Example: rangeStart 10 and
		// rangeEnd -1 give "&min_price=10&max_price=-1".
		if (rangeStart != -1 || rangeEnd != -1) {
			parameter += "&min_price=" + rangeStart + "&max_price=" + rangeEnd;
		}

		// null or "price_relevance" leaves sort out, so the server's default order applies.
		if (sort != null && !sort.equals("price_relevance")) {
			parameter += "&sort" + "=" + sort;
		}

		String logMsg = "getBarcodeSearch using " + parameter;
		uri = buildUri("shop_search_items", parameter, false);
		if (callCached(uri, "getBarcodeSearch")) {
			if (this.lastResponse != null) {
				return new SearchResult(this.lastResponse);
			} else {
				Log.w("CONNECTION", "getBarcodeSearch: ServerResponse == null");
			}
		}
		return null;

	}

	/**
	 * Uncached, although it reassigns cacheDb. It returns null on failure or an empty body.
	 */
	public synchronized ShippingServices getShippingServices() {

		URI uri;

		setCacheDb(this.cacheDb);

		uri = buildUri("shop_get_shipping_services", null, false);
		if (callUncached(uri, "shop_get_shipping_services")) {
			if (this.lastResponse != null) {
				return new ShippingServices(this.lastResponse);
			} else {
				Log.w("Connection:getShippingServices", "ServerResponse == null");
			}
		}
		return null;
	}

	/**
	 * Uncached GET of the favourite list.
	 */
	public synchronized FavouriteListResult getFavoriteList2() {
		FavouriteListResult result = null;
		URI uri;
		setCacheDb(this.cacheDb);
		uri = buildUri("favourite_list_get_items", null, false);
		if (callUncached(uri, "favourite_list_get_items")) {
			if (this.lastResponse != null) {
				result = new FavouriteListResult(this.lastResponse);
			} else {
				Log.w("Connection:getFavoriteList", "ServerResponse == null");
			}
		}
		// The shared favourite list is overwritten on every call; a failed call leaves an empty
		// list there. The value returned is the static field after that update.
		TelberoActivity.setFavouriteList(result);
		return TelberoActivity.favouriteListResult;
	}

	public synchronized ShopListResult getCategories2(ShopList shopList,
			int page, CacheDatabase shopsDb) {
		// Returns at once after a last page was seen by any paged getter, until resetNoMorePages.
		if (this.noMorePages)
			return null;

		ShopListResult result = null;
		URI uri;
		setCacheDb(shopsDb);
		uri = buildUri("shop_get_sectors", "&page=" + page, false);
		if (callCached(uri, "getCategories")) {
			if (this.lastResponse != null) {
				// A has_more value that is present and non-null means more pages: the list is told
				// a load is pending. Missing or JSON null ends paging. Example: page 3 has no
				// has_more, so noMorePages turns true and the next getNewShops2 call returns null.
				if (!(this.lastResponse.isNull("has_more"))) {
					shopList.setLoadPending(true);
				} else {
					shopList.setLoadPending(false);
					this.noMorePages = true;
				}
				result = new ShopListResult(this.lastResponse);
			} else {
				Log.w("Connection:getCategories", "ServerResponse == null");
			}
		}
		return result;
	}

	public synchronized ShopListResult getNewShops2(ShopList shopList,
			int page, CacheDatabase shopsDb) {
		// Same paging contract as getCategories2, for new shops.
		if (this.noMorePages)
			return null;

		ShopListResult result = null;
		URI uri;

		setCacheDb(shopsDb);

		uri = buildUri("shop_get_new_shops", "&page=" + page, false);
		if (callCached(uri, "getNewShops")) {
			if (this.lastResponse != null) {
				if (!(this.lastResponse.isNull("has_more"))) {
					shopList.setLoadPending(true);
				} else {
					shopList.setLoadPending(false);
					this.noMorePages = true;
				}
				result = new ShopListResult(this.lastResponse);
			} else {
				Log.w("Parser:PARSE_SHOPS", "ServerResponse == null");
			}
		}
		return result;
	}

	public synchronized ShopListResult getShopsByCategory2(
			ShopsByCategoryList shopList, int page, CacheDatabase shopsDb,
			String sectorUid) {
		if (this.noMorePages)
			return null;

		ShopListResult result = null;
		URI uri;

		// 30 shops per page for the chosen sector. The sector id is appended unencoded.
		String paraMap = "&limit=30&page=" + page + "&sector_id=" + sectorUid;

		setCacheDb(shopsDb);

		uri = buildUri("shop_get_sector_details", paraMap, false);
		if (callCached(uri, "getShopsByCategory")) {
			if (this.lastResponse != null) {
				// Here the has_more result is reported through setScrolling instead of
				// setLoadPending.
				if (!(this.lastResponse.isNull("has_more"))) {
					shopList.setScrolling(true);
				} else {
					shopList.setScrolling(false);
					this.noMorePages = true;
				}
				result = new ShopListResult(this.lastResponse);
			} else {
				Log.w("Connection:getCategories", "ServerResponse == null");
			}
		}
		return result;
	}

	/**
	 * get the video data of a shop item from API or cache
	 * 
	 * @param itemNumber2
	 * @return video data or NULL
	 */
	public final ValueMap getShopItemVideo(CharSequence itemNumber2) {
		// Cached per item id. It returns null when the call fails or the body is empty.
		ValueMap result;
		URI uri;

		setCacheDb(this.cacheDb);

		String params = "&" + "shop_item_id" + "=" + itemNumber2;

		uri = buildUri("shop_get_item_video", params, false);
		if (callCached(uri, "getShopItemVideo")) {
			if (this.lastResponse != null) {
				result = new ValueMap(this.lastResponse);
				return result;
			} else {
				result = null;
				Log.w("shop_get_item_video", "ServerResponse == null");
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * posts a list of shop item ids to the API and returns the items
	 * 
	 * @param shopItemIds
	 * @param cacheDb
	 * @return the server response or NULL
	 */
	public final JSONObject getShopItems(ArrayList<? extends CharSequence> shopItemIds,
			CacheDatabase cacheDb) {
		// POSTs the id list as JSON. It reassigns cacheDb but neither reads nor writes the cache.
		URI uri;

		setCacheDb(cacheDb);

		String params = "&essentials=1&with_options=1&with_children=1";
		uri = buildUri("shop_get_items", params, false);
		HttpResponse response = null;
		Map<String, Object> postMap = new HashMap<String, Object>();

		postMap.put("shop_item_ids", shopItemIds);

		try {
			// Transport errors are only printed, which leaves response null.
			response = HttpPostHelper.postJson(
					uri.toASCIIString(), postMap,
					this.service.httpClient);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		ResponseHandler<String> responseHandler = new BasicResponseHandler();

		this.lastResponse = null;
		// A null response makes handleResponse throw NullPointerException, and the method returns
		// null. An error status surfaces as HttpResponseException, a ClientProtocolException, and
		// a bad body as JSONException. Both leave lastResponse null.
		try {
			this.lastResponse = new JSONObject(
					(String) responseHandler.handleResponse(response));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return null;
		}
		return this.lastResponse;
	}

	/**
	 * 
	 * @param itemId
	 * @param cacheDb
	 * @return
	 */
	public ItemDetails getProductDetails2(String itemId, CacheDatabase cacheDb) {
		// Cached item details by id. It returns null when callCached fails or the body is empty.
		ItemDetails itemDetails = null;
		URI uri;
		setCacheDb(cacheDb);
		uri = buildUri("shop_get_item_details", "&shop_item_id=" + itemId,
				false);
		if (callCached(uri, "getProductDetails")) {
			if (this.lastResponse != null) {
				itemDetails = new ItemDetails(this.lastResponse);
			} else {
				itemDetails = null;
				Log.w("Connection:getProductDetails", "ServerResponse == null");
			}
		}
		return itemDetails;
	}

	/**
	 * 
	 * @param shopItemNumber
	 * @param shopNumber
	 * @param cacheDb
	 * @return
	 */
	public ItemDetails getProductDetailsByShopNumber(String shopItemNumber,
			String shopNumber, CacheDatabase cacheDb) {
		ItemDetails itemDetails = null;
		URI uri;
		setCacheDb(cacheDb);
		// Looks up the same endpoint by item number plus shop number. That makes a different URI,
		// so it is cached apart from lookups by id.
		uri = buildUri("shop_get_item_details", "&shop_item_number="
				+ shopItemNumber + "&shop_number=" + shopNumber, true);
		if (callCached(uri, "getProductDetails")) {
			if (this.lastResponse != null) {
				itemDetails = new ItemDetails(this.lastResponse);
			} else {
				itemDetails = null;
				Log.w("Connection:getProductDetailsByShopNumberAndShopItemNumber",
						"ServerResponse == null");
			}
		}
		return itemDetails;
	}

	/**
	 * 
	 * @param categoryId
	 * @param sort
	 * @param cacheDb
	 * @return
	 */

	public synchronized CategoryResult getShopCategories3(int page,
			ToggleCallback callback, int shopNumber, int categoryId,
			String sort, CacheDatabase cacheDb) {
		// Default page size of 30.
		return getShopCategories2(30, page, callback, shopNumber, categoryId,
				sort, cacheDb);
	}

	public synchronized CategoryResult getShopCategories2(int limit, int page,
			ToggleCallback callback, int shopNumber, int categoryId,
			String sort, CacheDatabase cacheDb) {
		URI uri;

		// Example: limit 30 and page 2 give offset 60.
		this.pageOffset = limit * page;

		String params = "&shop_number=" + shopNumber + "&category_id="
				+ categoryId + "&offset=" + this.pageOffset + "&limit=" + limit;

		// As in searchItems, the default sort sends no sort parameter.
		if (sort != null && !sort.equals("price_relevance")) {
			params += "&sort=" + sort;
		}

		setCacheDb(cacheDb);

		uri = buildUri("shop_get_category_contents", params, false);
		if (callCached(uri, "getShopCategories")) {
			if (this.lastResponse != null) {
				// The callback is called without a null check here, so this variant needs a
				// non-null callback. The last page resets pageOffset to 0.
				if (!(this.lastResponse.isNull("has_more"))) {
					callback.onToggled(true);
				} else {
					callback.onToggled(false);
					this.pageOffset = 0;
				}
				return new CategoryResult(this.lastResponse);
			} else {
				Log.w("Connection:getShopCategories", "ServerResponse == null");
			}
		}
		return null;
	}

	public synchronized CategoryResult getShopCategoriesByNumber(int page,
			ToggleCallback callback, int shopNumber, String categoryNumber,
			String sort, CacheDatabase cacheDb) {
		// Default page size of 30.
		return getShopCategoriesByNumber(30, page, callback, shopNumber,
				categoryNumber, sort, cacheDb);
	}

	/**
	 * 
	 * @param categoryNumber
	 * @param sort
	 * @param cacheDb
	 * @return
	 */
	public synchronized CategoryResult getShopCategoriesByNumber(int limit,
			int page, ToggleCallback callback, int shopNumber,
			String categoryNumber, String sort, CacheDatabase cacheDb) {
		URI uri;

		// Same offset rule: limit times page.
		this.pageOffset = limit * page;

		String params = "&shop_number=" + shopNumber + "&category_number="
				+ categoryNumber + "&offset=" + this.pageOffset + "&limit="
				+ limit;

		if (sort != null && !sort.equals("price_relevance")) {
			params += "&sort=" + sort;
		}

		setCacheDb(cacheDb);

		uri = buildUri("shop_get_category_contents", params, false);
		if (callCached(uri, "getShopCategories")) {
			if (this.lastResponse != null) {

				// A null callback is tolerated. Then neither branch runs, and pageOffset is not
				// reset even on the last page.
				if (!(this.lastResponse.isNull("has_more"))
						&& callback != null) {
					callback.onToggled(true);
				} else if (callback != null) {
					callback.onToggled(false);
					this.pageOffset = 0;
				}

				return (new CategoryResult(this.lastResponse));
			} else {
				Log.w("Connection:getShopCategories", "ServerResponse == null");
			}
		}
		return null;
	}

	public ContentTexts getShopContentTexts2(String shopUid, CacheDatabase db) {

		// Cached content texts for one shop.
		ContentTexts texts = null;

		URI uri;
		setCacheDb(db);
		uri = buildUri("shop_get_content_texts", "&shop_id=" + shopUid, true);
		if (callCached(uri, "getShopContentTexts")) {
			if (this.lastResponse != null) {
				texts = new ContentTexts(this.lastResponse);
			} else {
				texts = null;
				Log.w("Connection:getShopContentTexts", "ServerResponse == null");
			}
		}
		return texts;
	}

	public final ContentTexts getShopContentTextsEssentials(String shopNumber,
			CacheDatabase cacheDb) {
		ContentTexts texts = null;
		URI uri;
		setCacheDb(cacheDb);
		// essentials=1 changes the URI, so this is cached apart from getShopContentTexts2.
		uri = buildUri("shop_get_content_texts", "&essentials=1&shop_id="
				+ shopNumber, true);
		if (callCached(uri, "getShopContentTexts")) {
			if (this.lastResponse != null) {
				texts = new ContentTexts(this.lastResponse);
			} else {
				texts = null;
				Log.w("Connection:getShopContentTexts", "ServerResponse == null");
			}
		}
		return texts;
	}

	public ContentTexts getMiscContentText(String contentTextId,
			CacheDatabase cacheDb) {
		// Cached content text by id. The id is appended unencoded.
		ContentTexts texts = null;
		URI uri;

		setCacheDb(cacheDb);
		String params = "&id=" + contentTextId;
		uri = buildUri("misc_get_content_text", params, true);

		if (callCached(uri, "getMiscContentTexts")) {
			if (this.lastResponse != null) {
				texts = new ContentTexts(this.lastResponse);
			} else {
				texts = null;
				Log.w("Connection:getMiscContentTexts", "ServerResponse == null");
			}
		}
		return texts;
	}

	public ContentTexts getMiscContentTextByType(String type, CacheDatabase db) {

		// Delegates with no shop id, so only the type is sent.
		return fetchContentText(null, type, db);
	}

	/**
	 * 
	 * @param shopUid
	 * @param contentTextType
	 * @param cacheDb
	 * @return
	 */
	public final ContentTexts fetchContentText(String shopUid,
			String contentTextType, CacheDatabase cacheDb) {

		URI uri;
		ContentTexts texts = null;

		setCacheDb(cacheDb);

		// With a shop id the request carries both type and shop_id. Otherwise only the type is
		// sent, which gives separate cache entries.
		if (shopUid != null) {

			String params = "&type=" + contentTextType + "&shop_id=" + shopUid;
			uri = buildUri("misc_get_content_text", params, true);
		} else {

			String params = "&type=" + contentTextType;
			uri = buildUri("misc_get_content_text", params, true);
		}

		if (callCached(uri, "getMiscContentTexts")) {
			if (this.lastResponse != null) {
				texts = new ContentTexts(this.lastResponse);
			} else {
				texts = null;
				Log.w("Connection:getMiscContentTexts", "ServerResponse == null");
			}
		}
		return texts;
	}

	public synchronized CategoryResult getRandomItems2(int shop_id, int offset,
			int limit) {
		URI uri;

		CategoryResult result = null;
		setCacheDb(this.cacheDb);
		// Cached by URI, so repeated calls for one shop return the stored items until
		// skipNextCache forces a fresh fetch.
		uri = buildUri("shop_get_random_items", "&shop_id=" + shop_id
				+ "&offset=" + "0" + "&limit=" + "20", false);
		if (callCached(uri, "shop_get_random_items")) {
			if (this.lastResponse != null) {
				result = new CategoryResult(this.lastResponse);
			} else {
				Log.w("Parser:PARSE_SHOP_DETAILS", "ServerResponse == null");
			}
		}
		return result;
	}

	public ShopInfo getShopDetails(String shopUid, CacheDatabase cacheDb) {
		URI uri;
		ShopInfo result = null;
		// A null or empty id returns null without a request.
		if (shopUid == null || shopUid.equals("")) {
			Log.w("Connection:getShopDetails", "ID == null");
		} else {
			setCacheDb(cacheDb);
			uri = buildUri("shop_get_shop_details", "&shop_id=" + shopUid,
					false);
			if (callCached(uri, "getShopDetails")) {
				if (this.lastResponse != null) {
					String logMsg = "Got shop with id " + shopUid
							+ " from API.";
					result = new ShopInfo(this.lastResponse);
				} else {
					result = null;
					Log.w("Connection:getShopDetails", "ServerResponse == null");
				}
			}
		}
		return result;
	}

	public ShopInfo getShopDetailsByShopNumber2(String shopNumber,
			CacheDatabase cacheDb) {
		ShopInfo result = null;

		if (shopNumber == null || shopNumber.equals("")) {
			Log.w("Connection:getShopDetails", "ID == null");
		} else {
			URI uri;
			setCacheDb(cacheDb);
			// The empty shop_startmenu_hash parameter makes this URI differ from getShopDetails',
			// so results are cached separately.
			uri = buildUri("shop_get_shop_details", "&shop_number="
					+ shopNumber + "&shop_startmenu_hash=", false);
			if (callCached(uri, "getShopDetails")) {
				try {
					if (this.lastResponse != null) {
						// Only error == 0 yields a ShopInfo. A missing error key throws
						// JSONException, which is printed, and the result stays null.
						if (this.lastResponse.getInt("error") == 0) {
							result = new ShopInfo(this.lastResponse);
							String logMsg = "Got shop with number "
									+ shopNumber + " from API.";
						} else {
							Log.w("Connection:getShopDetailsByShopNumber",
									"ServerResponse == null");
						}
					} else {
						Log.w("Connection:getShopDetailsByShopNumber",
								"ServerResponse == null");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public ShopInfo getShopDetailsById(String shopId, CacheDatabase cacheDb) {
		ShopInfo result = null;

		if (shopId == null || shopId.equals("")) {
			Log.w("Connection:getShop", "ID == null");
		} else {

			URI uri;
			setCacheDb(cacheDb);
			// Same as getShopDetailsByShopNumber2 but keyed by shop id. This URI equals
			// getShopDetails' plus the empty hash parameter.
			uri = buildUri("shop_get_shop_details", "&shop_id=" + shopId
					+ "&shop_startmenu_hash=", false);
			if (callCached(uri, "getShop(-Details)")) {
				try {
					if (this.lastResponse != null) {
						if (this.lastResponse.getInt("error") == 0) {
							result = new ShopInfo(this.lastResponse);
							String logMsg = "Got shop with id " + shopId
									+ " from API.";
						} else {
							Log.w("Connection:getShop", "ServerResponse == null");
						}
					} else {
						Log.w("Connection:getShop", "ServerResponse == null");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * queries the shop id for a given shop number from API or cache
	 * 
	 * @param shopNumber
	 * @param cacheDb
	 * @return the shop id or 0
	 */

	public int getShopIdByNumber(String shopNumber, CacheDatabase cacheDb) {
		// 0 is the result for a missing number, a failed call, or a response without shop.Shop.id.
		int result = 0;

		if (shopNumber == null || shopNumber.equals("")) {
			Log.w("Connection:getShopIDByNumber", "number == null");
		} else {
			setCacheDb(cacheDb);
			URI uri;
			uri = buildUri("shop_get_shop_details", "&shop_number="
					+ shopNumber, false);

			if (callCached(uri, "getShopIDByNumber")) {
				if (this.lastResponse != null) {
					try {
						// Reads the nested path shop, then Shop, then id. Any missing level throws
						// JSONException, which is printed, and the method returns 0.
						result = this.lastResponse.getJSONObject("shop")
								.getJSONObject("Shop").getInt("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public ContentTexts getPlatformAgb(CacheDatabase db) {
		URI uri;
		ContentTexts result = null;
		setCacheDb(db);
		// Cached terms text.
		uri = buildUri("misc_get_terms", null, false);
		if (callCached(uri, "getPlatformAGB")) {
			if (this.lastResponse != null) {
				result = new ContentTexts(this.lastResponse);
			} else {
				result = null;
				Log.w("Connection:getPlatformAGB", "ServerResponse == null");
			}
		}
		return result;
	}

	public LazyFields getPlatformImprint2(CacheDatabase db) {

		setCacheDb(db);

		// Three content texts are packed into one LazyFields, reusing its fields as title and text
		// pairs: name and brand hold the imprint, price and stock the terms, and description and
		// image the privacy policy.
		LazyFields imprint = new LazyFields();

		Map<String, String> paraMap = new HashMap<String, String>();
		// get imprint
		paraMap.put("imprintURL", "&type=imprint");
		// get terms
		paraMap.put("termsURL", "&type=terms");
		// get privacy policy
		paraMap.put("privacyPolicyURL", "&type=privacy_policy");

		// HashMap order is undefined. That is harmless here because each key writes its own pair
		// of fields.
		for (String idKey : paraMap.keySet()) {
			// The boolean is ignored. callCached clears lastResponse first, so the null check
			// below catches both failure and an empty body.
			callCached(
					buildUri("misc_get_content_text", paraMap.get(idKey), true),
					"getPlatformImprint");
			if (this.lastResponse != null) {
				if (idKey.equals("imprintURL")) {
					JSONObject responseJSON = this.lastResponse;
					try {
						JSONObject contentText = responseJSON
								.getJSONObject("ContentText");
						imprint.name = contentText.getString("title");
						imprint.brand = contentText.getString("text");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else if (idKey.equals("termsURL")) {
					JSONObject responseJSON = this.lastResponse;
					try {
						JSONObject contentText = responseJSON
								.getJSONObject("ContentText");
						imprint.price = contentText.getString("title");
						imprint.stock = contentText.getString("text");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else {
					JSONObject responseJSON = this.lastResponse;
					try {
						JSONObject contentText = responseJSON
								.getJSONObject("ContentText");
						imprint.description = contentText.getString("title");
						imprint.image = contentText.getString("text");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

			} else {
				Log.w("Connection:getPlatformImprint", "ServerResponse == null");
			}
		}
		return imprint;
	}

	@SuppressWarnings("unchecked")
	public final ShoppingCart getCart(String shippingCountryId,
			CharSequence currencyId) {

		// Uncached cart fetch. A non-blank country id adds delivery_country_id.
		ShoppingCart result = null;
		boolean specialResult = false;

		try {
			if (shippingCountryId != null
					&& shippingCountryId.trim().length() > 0) {
				specialResult = callUncached(
						buildUri("cart_get_items", "&delivery_country_id="
								+ shippingCountryId, true), "cart_get_items");
			} else {
				specialResult = callUncached(
						buildUri("cart_get_items", null, true), "cart_get_items");
			}

			if (specialResult) {
				if (this.lastResponse != null) {
					// A ShoppingCart is built only with a non-empty currency. It is handed the
					// current cacheDb and this binder. Without a currency the method returns null.
					if (currencyId != null && currencyId.length() > 0) {
						result = new ShoppingCart(this.lastResponse,
								this.cacheDb, this, currencyId);
					} else {
						Log.w("Connection:deleteUsaerAddress",
								"currencyId == null || currencyId <= 0");
					}
				} else {
					Log.w("Connection:deleteUsaerAddress", "ServerResponse == null");
				}
			}
		} catch (Exception e) {
			handleException(e);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public synchronized ShopListResult getTestShops2(ShopList shopList, int page,
			CacheDatabase shopsDb) {
		if (this.noMorePages)
			return null;

		URI uri;
		ShopListResult result = null;
		// Asks for up to 10000 shops per page. Paging otherwise follows getCategories2.
		String params = "&limit=" + 10000 + "&page=" + page;
		setCacheDb(shopsDb);
		uri = buildUri("shop_get_test_shops", params, false);
		if (callCached(uri, "getShops")) {
			if (this.lastResponse != null) {
				if (!(this.lastResponse.isNull("has_more"))) {
					shopList.setLoadPending(true);
				} else {
					this.noMorePages = true;
					shopList.setLoadPending(false);
				}
				result = new ShopListResult(this.lastResponse);
			} else {
				Log.w("Parser:PARSE_SHOPS", "ServerResponse == null");
			}
		}
		return result;

	}

	@SuppressWarnings("unchecked")
	public synchronized ShopListResult getShops2(ShopList shopList,
			int page, CacheDatabase shopsDb) {
		if (this.noMorePages)
			return null;

		URI uri;
		ShopListResult result = null;
		// Same request shape and paging contract as getTestShops2, on the shop_get_shops endpoint.
		String params = "&limit=" + 10000 + "&page=" + page;
		setCacheDb(shopsDb);
		uri = buildUri("shop_get_shops", params, false);
		if (callCached(uri, "getShops")) {
			if (this.lastResponse != null) {
				if (!(this.lastResponse.isNull("has_more"))) {
					shopList.setLoadPending(true);
				} else {
					this.noMorePages = true;
					shopList.setLoadPending(false);
				}
				result = new ShopListResult(this.lastResponse);
			} else {
				Log.w("Parser:PARSE_SHOPS", "ServerResponse == null");
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public synchronized CatalogList2 getCatalogList2(CatalogList catalogList,
			int page, CacheDatabase catalogsDb, int shopNumber) {
		if (this.noMorePages)
			return null;

		URI uri;
		CatalogList2 result = null;

		// The offset steps by 30 per page while the limit is 1000. Example: page 2 gives offset
		// 60.
		String params = "&limit=" + 1000 + "&offset=" + (page * 30);

		// 0 means no shop filter, so shop_number is left out.
		if (shopNumber != 0)
			params += "&shop_number=" + shopNumber;

		setCacheDb(catalogsDb);

		uri = buildUri("catalog_get_list", params, true);
		if (callCached(uri, "getCatalogList")) {
			if (this.lastResponse != null) {
				// Both branches build the result. They differ only in the has-more flag and
				// whether paging stops.
				if (!(this.lastResponse.isNull("has_more"))) {
					catalogList.setHasMore(true);
					result = new CatalogList2(this.lastResponse);
				} else {
					this.noMorePages = true;
					catalogList.setHasMore(false);
					result = new CatalogList2(this.lastResponse);
				}
			} else {
				Log.w("Parser:PARSE_CATALOGS", "ServerResponse == null");
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public ShopListResult getTopShops2(ShopList shopList, int page,
			CacheDatabase shopsDb) {
		if (this.noMorePages)
			return null;

		URI uri;
		ShopListResult result = null;
		setCacheDb(shopsDb);
		// Same paging contract, for top shops.
		uri = buildUri("shop_get_top_shops", "&page=" + page, false);
		if (callCached(uri, "getTopShops")) {
			if (this.lastResponse != null) {
				if (!(this.lastResponse.isNull("has_more"))) {
					shopList.setLoadPending(true);
				} else {
					shopList.setLoadPending(false);
					this.noMorePages = true;
				}
				result = new ShopListResult(this.lastResponse);
			} else {
				Log.w("Parser:PARSE_SHOPS", "ServerResponse == null");
			}
		}
		return result;

	}

	public OrderCollection getRecentOrders() {
		URI uri;

		OrderCollection orders = null;
		// Uncached. The collection is filled through parse rather than the constructor.
		uri = buildUri("orders_get_recent", null, true);
		if (callUncached(uri, "getUnpayedAndUnshippedOrders")) {
			if (this.lastResponse != null) {
				orders = new OrderCollection();
				orders.parse(this.lastResponse);
			} else {
				Log.w("Parser: PARSE_UNPAYED_ORDERS", "ServerResponse == null");
			}
		}
		return orders;
	}

	public JSONObject getCity2(int zipcode, CharSequence countryId) {
		URI uri = null;
		// The country id is lower-cased before sending. A null countryId throws here, outside any
		// catch.
		uri = buildUri("misc_get_city", "&country_id=" + countryId.toString().toLowerCase() + "&zipcode=" + zipcode, true);

		if (!callUncached(uri, "getCity")) {
			return null;
		} else {
			if (this.lastResponse != null)
				this.lastResponse.toString();
		}
		return this.lastResponse;

	}

	/**
	 * Synchronized call to the API to retrieve a list of Payed & Shipped Orders
	 * 
	 * @return a list of orders or null if anything went wrong
	 */
	public OrderCollection getArchivedOrders() {
		URI uri;

		OrderCollection orders = null;
		// Uncached. This one uses the OrderCollection constructor that takes the JSON.
		uri = buildUri("orders_get_archive", null, true);
		if (callUncached(uri, "getPayedAndShippedOrders")) {
			if (this.lastResponse != null) {
				orders = new OrderCollection(this.lastResponse);
			} else {
				Log.w("Parser: PARSE_UNPAYED_ORDERS", "ServerResponse == null");
			}
		}
		return orders;
	}

	/**
	 * Ermöglicht den Aufruf der User-SPI-Informationen
	 * 
	 * @return UserSPIInformationen
	 */
	public UserAddressBundle getUserSpiInfos(CacheDatabase cacheDb) {
		UserAddressBundle result = null;
		URI uri;

		// cached
		setCacheDb(cacheDb);

		uri = buildUri("user_get_spi_infos", null, true);
		// User address data is cached under a URI containing the device id. logout2 clears the
		// cached strings.
		if (callCached(uri, "getUserSPIInfos") && this.lastResponse != null) {
			result = new UserAddressBundle(this.lastResponse);
		} else {
			Log.w("CONNECTION", "ERROR while processing getUserSPIInfos - no Data loaded!");
		}
		return result;
	}

	/**
	 * Ermöglicht einen API-Call mit Login-Daten
	 * 
	 * @param user
	 * @param password
	 * @return
	 */
	public String login2(String user, String password) throws RemoteException {
		// Returns the raw response body, not parsed JSON. It returns null on an error status or
		// any exception.
		String responseString = null;
		URI uri;
		HttpResponse response;
		try {
			TelberoActivity.prepareSession();
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mail", user);
			paraMap.put("password", password);
			// Mail and password are posted as form fields through HttpPostHelper.
			uri = buildUri("user_login_connect_combined", null, true);
			response = HttpPostHelper.post(
					uri, paraMap,
					this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			logCookies("Login");

			// HttpResponseException for status 300 or higher is printed to stderr and gives null.
			responseString = responseHandler.handleResponse(response);

		} catch (HttpResponseException e) {
			System.err.println(e.getMessage());
		} catch (Exception e) {
			handleException(e);
		}
		return responseString;
	}

	public JSONObject logout2() throws RemoteException {

		JSONObject output = null;

		HttpResponse response;
		try {
			TelberoActivity.prepareSession();

			// Built directly and executed on the shared client, so it bypasses callApi and runs
			// even while offline. It carries no lang or ver.
			HttpGet httpget = new HttpGet(this.service.apiUrl + "/user_logout?device_id=" + this.service.deviceId);

			logCookies("SERVICE_Logout");

			response = this.service.httpClient.execute(httpget);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// Every cached response string is removed after the request, so later callCached calls
			// go to the network.
			if (this.cacheDb != null) {
				this.cacheDb.clearStrings();
			} else {
				Log.w("Connection:Logout", "Konnte Cache nicht l\u00F6schen - keine cacheDB gesetzt!");
			}

			output = new JSONObject(
					responseHandler.handleResponse(response));
		} catch (HttpResponseException e) {
			System.err.println(e.getMessage());
		} catch (Exception e) {
			handleException(e);
			// Other exceptions yield an empty JSONObject, while an HTTP error status yields null.
			output = new JSONObject();

		}
		return output;

	}

	public JSONObject register(UserContact user, String eMail,
			String password, String shopNo) throws RemoteException {

		JSONObject output = null;
		URI uri;

		HttpResponse response = null;

		// The contact's attribute map is extended with the device id, the credentials and the shop
		// id, then posted.
		Map<String, String> paraMap = user.getAttributeMap();

		paraMap.put("device_id", this.service.deviceId.toString());
		paraMap.put("user", eMail);
		paraMap.put("pass", password);
		paraMap.put("shop_id", shopNo);

		try {

			uri = buildUri("connect_register", null, true);

			response = HttpPostHelper.post(
					uri, paraMap,
					this.service.httpClient);

			int statusCode = response.getStatusLine().getStatusCode();
			String logMsg = "STATUSCODE: " + statusCode + " (200==OK)";

			// everything ok
			if (statusCode != HttpStatus.SC_OK) {
				output = null;
			} else {

				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				output = new JSONObject(
						responseHandler.handleResponse(response));
			}

		} catch (Exception e) {
			handleException(e);
		}
		return output;

	}

	public JSONObject registerUser(UserContact user) {

		JSONObject output = null;
		URI uri;

		HttpResponse response = null;

		// Same flow as register, posting only the contact attributes plus device_id.
		Map<String, String> paraMap = user.getAttributeMap();

		paraMap.put("device_id", this.service.deviceId.toString());

		try {

			uri = buildUri("user_register", null, true);

			response = HttpPostHelper.post(
					uri, paraMap,
					this.service.httpClient);

			int statusCode = response.getStatusLine().getStatusCode();
			String logMsg = "STATUSCODE: " + statusCode + " (200==OK)";

			// everything ok
			if (statusCode != HttpStatus.SC_OK) {
				output = null;
			} else {

				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				output = new JSONObject(
						responseHandler.handleResponse(response));
			}

		} catch (Exception e) {
			handleException(e);
		}
		return output;

	}

	public final JSONObject registerGuest(UserContact guest,
			JSONObject cartItems) throws RemoteException {

		JSONObject output = null;
		URI uri;

		HttpResponse response = null;

		// Only email and phone are taken from the guest's attributes. The cart JSON travels as a
		// separate argument to post.
		Map<String, String> uriParams = guest.getAttributeMap();
		Map<String, String> post = new HashMap<String, String>();
		post.put("email", uriParams.get("email"));
		post.put("phone", uriParams.get("phone"));

		try {

			uri = buildUri("register_guest_user", null, true);

			response = HttpPostHelper.post(
					uri, post, cartItems,
					this.service.httpClient);

			int statusCode = response.getStatusLine().getStatusCode();
			String logMsg = "STATUSCODE: " + statusCode + " (200==OK)";

			// everything ok
			if (statusCode != HttpStatus.SC_OK) {
				output = null;
			} else {

				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				output = new JSONObject(
						responseHandler.handleResponse(response));
			}

		} catch (Exception e) {
			handleException(e);
		}
		return output;

	}

	public void resetHomeOffset() {
		// Lets the next category request start its offset from zero.
		pageOffset = 0;
	}

	public void resetRequestCount() {
		requestCount = 0;
	}

	/**
	 * calls the url from the UserEntities attributes.
	 * 
	 * @param userEntity
	 * @return
	 */
	public JSONObject sendRequest(UserEntity userEntity) {
		URI finalUri;
		HttpResponse response;
		JSONObject output = null;

		// The entity's attribute map supplies both the target and the payload. "url" is removed
		// from it and used as the path. A missing url makes buildUri return null, the next line
		// throws, and the method returns null.
		Map<String, String> paramList = userEntity.getAttributeMap();

		String url = paramList.remove("url");

		try {
			// This resolves to the private String overload, so url is a path relative to apiUrl.
			finalUri = buildUri(url, null, true);
			String logMsg = "sendToApi(SJOS) using url "
					+ finalUri.toASCIIString() + "...";

			response = HttpPostHelper.post(
					finalUri, paramList,
					this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			output = new JSONObject(
					responseHandler.handleResponse(response));

		} catch (Exception e) {
			handleException(e);
			output = null;
		}

		return output;
	}

	/**
	 * calls the url with the provided data
	 * 
	 * @param url
	 *            the url to call
	 * @param data
	 *            an AttributeMap containing the data to be passed
	 * @return a JSONObject with the server response or null in case of error
	 */
	public JSONObject sendData(String url, AttributeMap data) {
		URI finalUri;
		HttpResponse response;
		JSONObject output = null;

		try {
			// Like sendRequest, the url is relative to apiUrl, and the AttributeMap's map is the
			// form payload.
			finalUri = buildUri(url, null, true);
			String logMsg = "sendToApi(SDO) using url "
					+ finalUri.toASCIIString() + "...";

			response = HttpPostHelper.post(finalUri,
					data.getMap(), this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			output = new JSONObject(
					responseHandler.handleResponse(response));

		} catch (Exception e) {
			handleException(e);
			output = null;
		}

		return output;
	}

	public JSONObject sendJson(final String url, final JSONObject json) {
		URI finalUri;
		HttpResponse response;
		JSONObject output = null;
		try {
			finalUri = buildUri(url, null, true);
			String logMsg = "sendToApi(SDO) using url "
					+ finalUri.toASCIIString() + "...";
			final HashMap<String, String> dataMap = new HashMap<String, String>();
			// The whole JSON object travels as one string field named json_data.
			dataMap.put("json_data", json.toString());
			response = HttpPostHelper.post(finalUri,
					dataMap, this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			output = new JSONObject(
					responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
			output = null;
		}
		return output;
	}

	/**
	 * 
	 * @param addressIdToDelete
	 * @return
	 */
	public JSONObject deleteAddress(int addressIdToDelete) {

		URI UriToAdress = null;
		JSONObject responseJSON = null;
		boolean specialResult = false;

		// Uncached GET deleting one address by id. It returns the server reply, or null on failure
		// or an empty body.
		UriToAdress = buildUri("user_delete_address", "&address_id="
				+ addressIdToDelete, true);

		specialResult = callUncached(UriToAdress, "deleteUsaerAddress");

		if (specialResult) {
			if (this.lastResponse != null) {
				responseJSON = this.lastResponse;

			} else {
				Log.w("Connection:deleteUsaerAddress", "ServerResponse == null");
			}

		}

		return responseJSON;
	}

	/**
	 * 
	 * @param idToDelete
	 * @return
	 */
	public JSONObject deleteCreditCard(int idToDelete) {

		URI uri = null;
		JSONObject responseJSON = null;
		boolean specialResult = false;

		// Same pattern as deleteAddress, for a stored credit card.
		uri = buildUri("payment_delete_credit_card", "&users_credit_card_id="
				+ idToDelete, true);

		specialResult = callUncached(uri, "deleteUsersCreditCard");

		if (specialResult) {
			if (this.lastResponse != null) {
				responseJSON = this.lastResponse;

			} else {
				Log.w("Connection:deleteUsaerAddress", "ServerResponse == null");
			}

		}

		return responseJSON;
	}

	public JSONObject deleteBankAccount(int idToDelete) {
		URI URI = null;
		JSONObject responseJSON = null;
		boolean specialResult = false;
		// Same pattern, for a bank account.
		URI = buildUri("payment_delete_bank_account", "&users_bank_account_id="
				+ idToDelete, true);
		specialResult = callUncached(URI, "deleteUsersBankAccount");

		if (specialResult) {
			if (this.lastResponse != null) {
				responseJSON = this.lastResponse;
			} else {
				Log.w("Connection:deleteUsersBankAccount",
						"ServerResponse == null");
			}
		}
		return responseJSON;
	}

	/**
	 * ruft sendRequest für eine UserAddress-Instanz auf
	 * 
	 * @see #sendRequest(UserEntity)
	 * @see #sendRequest(UserPaymentMethod)
	 * @param address
	 * @return
	 */
	public JSONObject sendRequest(UserAddress address) {
		// The cast selects the UserEntity overload. Without it this call would resolve to itself.
		return sendRequest((UserEntity) address);
	}

	/**
	 * ruft sendRequest für eine UserPaymentMethod-Instanz auf
	 * 
	 * @see #sendRequest(UserEntity)
	 * @see #sendRequest(UserAddress)
	 * @param paymentMethod
	 * @return
	 */
	public JSONObject sendRequest(UserPaymentMethod paymentMethod) {
		// Same cast, for payment methods.
		return sendRequest((UserEntity) paymentMethod);
	}

	/**
	 * 
	 * @param parList
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public JSONObject orderCart(HashMap parList) {

		String logMsg = "using " + this.service.apiUrl + "/shop_order_cart?device_id=" + this.service.deviceId;
		URI url;
		HttpResponse response;
		JSONObject json = null;
		try {
			// Posted through the String-URL variant of HttpPostHelper.post. A null URI throws and
			// gives null.
			url = buildUri("shop_order_cart", null, true);
			response = HttpPostHelper.post(
					url.toASCIIString(), parList,
					this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			json = new JSONObject(responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
		}
		return json;
	}

	public void setAutologinKey(String key) {
		// Stored on the service. appStart reads it into its autologin_key parameter.
		this.service.autologinKey = key;
	}

	public void resetNoMorePages(boolean disregardRetrievalError) {
		// Re-enables the paged list getters after a last page was seen.
		if (this.noMorePages) {
			this.noMorePages = false;
		}
	}

	/**
	 * 
	 * @param usePlayground
	 * @param marketplace
	 */
	public final void setMarketplace(Boolean usePlayground, String marketplace) {

		this.marketplace = marketplace;
		// Rebuilds the API URL and, if needed, the HTTP client.
		configureUrls(usePlayground);

	}

	/**
	 * 
	 * 
	 * @param usePlayground
	 *            might be NULL or TRUE/FALSE
	 */
	public final void configureUrls(Boolean usePlayground) {
		// Chooses the base API URL from playground settings and tablet mode, appends the
		// marketplace and shop suffix, and replaces the HTTP client when the URL changed.
		String logMsg;
		String logMsg2;

		// init playground-value
		if (usePlayground == null) {
			usePlayground = this.usePlayground;
		}

		// The marketplace is reloaded from preferences here, before it is used in the suffix
		// below.
		loadMarketplace();
		// Saved so the client-replacement check at the end can compare old and new URLs.
		this.service.previousApiUrl = this.service.apiUrl;

		logMsg = "USE PLAYGROUND = " + usePlayground;
		logMsg2 = "LOCALDEV-USER-VALUE = "
				+ this.service.getResources().getString(
						R.string.localdevUser);

		if (usePlayground) {
			String localdevUser = this.service.getResources().getString(
					R.string.localdevUser);
			SharedPreferences mgr = this.service.getSharedPreferences(
					"telbero", Context.MODE_PRIVATE);
			String server = null;

			// localdev is active
			if ((!localdevUser.toString().equals("none"))) {
				server = "dev:" + this.service.getResources().getString(
						R.string.localdevUser);
			} else {
				server = mgr.getString("debugAccessKey", "pg");
			}
			if (server.equals("pg")) {
				if (TelberoActivity.isTabletMode()) {
					this.service.apiUrl = this.service.getResources().getString(
							R.string.apiPgTabletUrl);
				} else {
					this.service.apiUrl = this.service.getResources().getString(
							R.string.apiPgUrl);
				}
			} else if (server.equals("sl")) {
				String apiSl = this.service.getResources().getString(
						R.string.apiSlUrl);
				this.service.apiUrl = apiSl;
			} else if (server.equals("dev")) {
				String apiLocal = this.service.getResources().getString(
						R.string.apiLocalUrl);
				this.service.apiUrl = apiLocal.replace("target", "platform");
			} else if (server.startsWith("dev:") && server.length() > 4) {
				String apiLocal = this.service.getResources().getString(
						R.string.apiLocalUrl);
				localdevUser = server.substring(4);
				this.service.apiUrl = apiLocal.replace("target", localdevUser);
			} else if (server.equals("live")) {
				if (TelberoActivity.isTabletMode()) {
					this.service.apiUrl = this.service.getResources().getString(
							R.string.apiTabletUrl);
				} else {
					this.service.apiUrl = this.service.getResources().getString(
							R.string.apiUrl);
				}
			}
		} else {
			if (TelberoActivity.isTabletMode()) {
				this.service.apiUrl = this.service.getResources().getString(
						R.string.apiTabletUrl);
			} else {
				this.service.apiUrl = this.service.getResources().getString(
						R.string.apiUrl);
			}
		}

		logMsg = "API-URL = " + this.service.apiUrl;

		Resources res = this.service.getResources();

		// Suffix rules. A demo build uses the stored shopNumber: 0 gives "/DE/api", and 7 gives
		// "/DE/shops/7". A single-shop build uses the shopNumber resource. Any other build gets
		// "/DE/api".
		if (res.getBoolean(R.bool.demoApp)) {
			SharedPreferences settings = this.service.getSharedPreferences(
					"telbero", Context.MODE_PRIVATE);
			int currentShop = settings.getInt("shopNumber", 0);
			if (currentShop == 0) {
				this.service.apiUrl += "/" + this.marketplace + "/api";
			} else {
				this.service.apiUrl += "/" + this.marketplace + "/shops/"
						+ currentShop;
			}
			logMsg = "Using SL Server with URL " + this.service.apiUrl;

		} else if (res.getBoolean(R.bool.singleShop)) {
			this.service.apiUrl += "/" + this.marketplace + "/shops/"
					+ res.getInteger(R.integer.shopNumber);

		} else {
			this.service.apiUrl += "/" + this.marketplace + "/api";
		}

		// Remembered so a later call with null reuses it.
		this.usePlayground = usePlayground;

		// A new client is made only when none exists or the URL changed, compared ignoring case.
		// The second constructor argument is false only when the URL contains the local
		// development host name.
		if (this.service.httpClient == null
				|| !this.service.apiUrl.equalsIgnoreCase(this.service.previousApiUrl)) {

			if (!this.service.apiUrl.contains("localdev.example")) {
				this.service.httpClient = new SslHttpClient(this.service.getApplicationContext(), true);
			} else {
				this.service.httpClient = new SslHttpClient(this.service.getApplicationContext(), false);
			}

		}

	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public boolean isOffline() {
		return this.offline;
	}

	/**
	 * Updates the offline flag from the active network, which must be present, available and
	 * connected. It returns the same verdict.
	 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) this.service
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean hasNetwork = true;
		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			hasNetwork = true;
			setOffline(false);
		} else {
			hasNetwork = false;
			setOffline(true);
		}

		return hasNetwork;
	}

	/**
	 * Logs an exception and marks the connection as offline on unknown hosts
	 * 
	 * @param e
	 */
	protected void handleException(Exception e) {
		// Every exception is logged by its canonical class name before the checks below.
		Class<?> exception = e.getClass();
		Log.e("ConnectionService", "Exception-Handler caught an EXCEPTION ("
				+ exception.getCanonicalName() + ")");
		if (exception.getCanonicalName()
				.equals("java.lang.MalformedURLException")) {
			Log.e("Connection:MalformedURLException", e.getMessage()
					+ ", " + e.getCause().toString());
		}
		if (exception.getCanonicalName().equals(
				"java.lang.UnknownHostException")) {
			Log.e("ConnectionServiceBinder",
					"Connection failed: UnknownHostException (no internet?)");

			setOffline(true);

		} else {
			exception.getCanonicalName().equals("");
			e.printStackTrace();
		}
	}

	public void logCookies(String string) {
		// Reads service.httpClient's cookie store, so it needs the client that configureUrls
		// creates.
		List<Cookie> cookies = this.service.httpClient
				.getCookieStore().getCookies();
		String logMsg = "CookieList for " + string;

		// for each cookie
		for (Cookie currentCookie : cookies) {
			String logMsg2 = "CookieDomain: " + currentCookie.getDomain();
			String logMsg3 = "CookieName: " + currentCookie.getName();
			String logMsg4 = "CookieValue: " + currentCookie.getValue();
			String logMsg5 = "cookieDate: " + currentCookie.getExpiryDate();
		}

	}

	/**
	 * 
	 * 
	 * @param couponCode
	 * @return json-obj on success
	 */
	public JSONObject deleteCoupon(String couponCode) {
		JSONObject result = null;
		try {

			// Uncached GET that removes a coupon by id. The id is appended unencoded.
			if (callUncached(buildUri("cart_remove_coupon", "&coupon_id="
					+ couponCode, true), "deleteCouponFromCart")) {
				result = this.lastResponse;
			}
		} catch (Exception e) {
			handleException(e);
		}

		return result;
	}

	public JSONObject addCartInput(HashMap paraMap) {

		HttpResponse response = null;

		JSONObject json = null;
		try {
			String logMsg = "using " + this.service.apiUrl + "/cart_add_input?device_id=" + this.service.deviceId;
			// Form POST to cart_add_input. A null URI throws and gives null.
			URI url = buildUri("cart_add_input", null, true);
			response = HttpPostHelper.post(url.toASCIIString(),
					paraMap, this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			json = new JSONObject(responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
		}

		return json;

	}

	public String getCmsPage(int shopNumber) {
		URI uri;
		String result = null;
		
		// The params have no leading '&', so buildUri adds one. Example: shop 7 gives
		// "...?device_id=D&shop_number=7&action=cms&device_name=MODEL&lang=..&ver=..".
		String params = encodeParam("shop_number", shopNumber + "") + "&" + encodeParam("action", "cms");
		
		params += "&" + encodeParam("device_name", android.os.Build.MODEL);
		
		uri = buildUri("shop_get_cms_page", params, true);
		
		if ( callUncached( uri, "shop_get_cms_page" )) {
			try {
				// lastResponse is non-null whenever callUncached returned true. The page is
				// returned only when error is 0, and a missing key gives null through
				// JSONException.
				if ( this.lastResponse.getInt("error") == 0){
					result = this.lastResponse.getString("webview");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public String getCmsPageByKey(int shopNumber, String key) {
		URI uri;
		String result = null;
		
		String params = encodeParam("shop_number", shopNumber + "") + "&" + encodeParam("action", "cms");
		
		// key is optional. Without it the request matches getCmsPage's.
		if ((key != null)){
			params += "&" + encodeParam("key", key);
		}
		
		params += "&" + encodeParam("device_name", android.os.Build.MODEL);
		
		uri = buildUri("shop_get_cms_page", params, true);
		
		if ( callUncached( uri, "shop_get_cms_page" )) {
			try {
				if ( this.lastResponse.getInt("error") == 0){
					result = this.lastResponse.getString("webview");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public JSONObject addReview(int shopItemId, int score, String reviewText) {
		URI uri;
		HttpResponse response;
		JSONObject responseJson = null;
		// The numbers are sent as decimal strings with the review text.
		Map<String, String> reviewData = new HashMap<String, String>();
		reviewData.put("shop_item_id", shopItemId + "");
		reviewData.put("score", score + "");
		reviewData.put("text", reviewText);
		try {
			uri = buildUri("review_add_review", null, true);
			response = HttpPostHelper.post(uri, reviewData,this.service.httpClient);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			responseJson = new JSONObject(responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
		}
		return responseJson;
	}

	public ArrayList getReviews2(int shopItemId) {
		// An id of 0 returns null without a request.
		if (shopItemId == 0) {
			Log.w("Connection:getReviews", "shopItemId == null");
		} else {
			
			ArrayList<ShopItemReview> result = null; 
			
			setCacheDb(this.cacheDb);
			// Uncached. It fetches up to 100 reviews from offset 0.
			if (callUncached(buildUri("review_get_reviews", "&limit=100&offset=0&shop_item_id=" + shopItemId, true), "review_get_reviews" )) {
			
				try {
					// Parsing needs error 0 and a review_items array. Otherwise the result stays
					// null.
					if ((lastResponse != null) && (this.lastResponse.getInt("error") == 0) && (this.lastResponse.has("review_items"))) {
						result = parseReviews( this.lastResponse.getJSONArray("review_items") );
					} else {
						 Log.w( "ConnectionService", "ServerResponse == null" );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
			return result;
		} 
		return null;
	}

	private static ArrayList parseReviews(JSONArray jsonArray) {
		
		ArrayList result = new ArrayList<ShopItemReview>();
		
		// A malformed entry is printed and skipped, so the list may be shorter than the array.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				result.add( new ShopItemReview( jsonArray.getJSONObject(i) ) );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	public JSONObject getCatalogPage2(int catalogId, int offset, int limit) {
		JSONObject result = null;
		setCacheDb(cacheDb);
		// Cached per catalog and offset. The reply is returned only when error is 0.
		if (callCached(buildUri("catalog_get_page", "&catalog_id=" + catalogId + "&offset=" + offset + "&limit=10", true), "catalog_get_page")) { 
			try {
				if ((lastResponse != null) && (this.lastResponse.getInt("error") == 0)) {
					result = this.lastResponse;
				} else {
					Log.w("getCatalogPage", "ServerResponse == null");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
		return result;
	}

	public CatalogInfo getCatalogInfos(int catalogId) {
		CatalogInfo result = null;
		setCacheDb(cacheDb);
		// Cached catalog info, wrapped in CatalogInfo.
		if (callCached(buildUri("catalog_get_infos", "&catalog_id=" + catalogId, true), "catalog_get_infos")) { 
			if (this.lastResponse != null) {
				result = new CatalogInfo(this.lastResponse);
			} else {
				Log.w("getCatalogPage", "ServerResponse == null");
			}
		}
		return result;
	}

	public JSONObject searchByPhoto(byte[] image) {
		URI uri;

		String urlString;
		HttpResponse response;
		JSONObject output = null;
		try {
			// Photo search sent as a multipart POST.
			uri = buildUri("catalog_get_page_by_photo", "&with_catalogs=1", true);

			// use HTTP/1.1
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			
			// A fresh HTTP/1.1 client is used instead of service.httpClient, so the shared
			// client's cookies are not sent.
			final DefaultHttpClient client = new DefaultHttpClient(params);
			
			urlString = uri.toURL().toString();

			HttpPost post = new HttpPost(urlString);

			MultipartEntity entity = new MultipartEntity();
			// The bytes are sent as a single "image" part labelled image/jpeg.
			BinaryContent photoData = new BinaryContent(image, "image/jpeg");
			
			entity.addPart("image", photoData);
			post.setEntity(entity);

			response = client.execute(post);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			output = new JSONObject(
					responseHandler.handleResponse(response));

			client.getConnectionManager().shutdown();
			
		} catch (final Exception e) {
			handleException(e);
			output = null;
		}
		return output;
	}

	@SuppressWarnings("unchecked")
	public JSONObject editCartItems(Map paraMap) {
		URI url;
		HttpResponse response;
		JSONObject json = null;
		try {
			String logMsg = "using " + this.service.apiUrl + "/cart_edit_items?device_id=" + this.service.deviceId;
			// JSON POST to cart_edit_items, shaped like addCartItems.
			url = buildUri("cart_edit_items", null, true);
			response = HttpPostHelper.postJson(
					url.toASCIIString(), paraMap,
					this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			json = new JSONObject(responseHandler.handleResponse(response));
		} catch (Exception e) {
			handleException(e);
		}
		return json;
	}

	public void logQrScan(String qrContent) {
		URI url;
		HttpResponse response;
		try {
			String logMsg = "using " + this.service.apiUrl + "/misc_log_qr_scan?device_id=" + this.service.deviceId;
			// Built directly, like deleteCartItem, so only device_id is sent in the query.
			url = new URI(this.service.apiUrl + "/misc_log_qr_scan?device_id=" + this.service.deviceId);
			String urlString = url.toASCIIString();
			
			HashMap params = new HashMap<String, String>();
			params.put("qr_content", qrContent);
			
			response = HttpPostHelper.post(urlString, params, this.service.httpClient);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			// response is not needed
			responseHandler.handleResponse(response);
		} catch (Exception e) {
			handleException(e);
		}
	}


}
