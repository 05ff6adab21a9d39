package com.telbero.android.view;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Grants geolocation to every origin without asking. Retain is false, so the grant is not stored.
 */
final class EmbeddedChannelChromeClient extends WebChromeClient {

	EmbeddedChannelChromeClient(EmbeddedChannelPage context) {
		super();
	}
	
	/**
	 * automatically accept geolocation access and not ask user for permission
	 */
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// call back to allow geolocation for origin
		callback.invoke(origin, true, false);
	}
}
