/*
 * Copies the connection service's cookies into the WebView cookie store, then has the channel page
 * load its content. onPreExecute gets the CookieManager and the cookie list on the UI thread.
 * doInBackground only pauses. onPostExecute writes each cookie, syncs through the page's
 * cookieSyncManager and starts loading.
 */
package com.telbero.android.view;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.webkit.CookieManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * This re synchronizes cookies with the server.
 */
final class CookieSyncTask extends AsyncTask {

	private CookieManager cookieManager;
	private EmbeddedChannelPage channelPage;
	/**
	 * Stays null when the manager, activity or connection service is missing or the cookie list is
	 * empty. onPostExecute then skips the copy and only loads content.
	 */
	private List cookies;

	// Konstruktor mit der Seite
	CookieSyncTask(final EmbeddedChannelPage channelPage) {
		this.channelPage = channelPage;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected final Object doInBackground(final Object... arg0) {
		// wait a second
		SystemClock.sleep(1000L);
		return false;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	@Override
	protected final void onPostExecute(final Object result) {
		if (cookies != null) {
			for (Cookie cookie : (List<Cookie>) cookies) {
				String logMessage = "Synchronizing Cookie: " + cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				// Each cookie is stored as name=value; domain=..., keyed by its own domain.
				cookieManager.setCookie(cookie.getDomain(), cookieString);
			}
			channelPage.cookieSyncManager.sync();
		}
		channelPage.loadContent();
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		cookieManager =  CookieManager.getInstance();
		if (cookieManager != null) {
			cookieManager.setAcceptCookie(true);
			if (channelPage.activity != null && channelPage.activity.connectionService != null
					&& !channelPage.activity.connectionService.getCookies2().isEmpty()) {
				cookies = channelPage.activity.connectionService.getCookies2();
			}
		}
		super.onPreExecute();
	}


}
