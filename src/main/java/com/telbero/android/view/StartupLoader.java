/*
 * Startup thread that records once whether the device has a camera, sends the app-start call with
 * the stored username and network operator, and applies the returned market data. When the
 * response has a non-null error key, markets, currency and shop settings are loaded and the
 * exception reporter installed if needed; an error of 0 with a User object marks the session
 * logged in and stores a greeting name. A nonzero or null error sends message 0, a null response
 * sends 1, a RemoteException finishes the activity, and any other throwable is only printed.
 */
package com.telbero.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.UncaughtExceptionReporter;
import com.telbero.android.model.GenericResponse;

final class StartupLoader extends Thread {
	private TelberoActivity activity;
	
	StartupLoader (TelberoActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		try {
			// raise priority of this thread
			setPriority (getPriority() + 1);
			
			SharedPreferences prefs =
					activity.getSharedPreferences ("telbero", Context.MODE_PRIVATE);
			// Check Camera feature
			String username = prefs.getString ("username", "");
			// The camera flag is written only when absent, so the package manager is asked once
			// per preference store.
			if (!prefs.contains ("CamAvailable")) {
				SharedPreferences.Editor editor = prefs.edit();
				
				if (activity.getPackageManager().hasSystemFeature ("android.hardware.camera")) {
					editor.putBoolean ("CamAvailable", true);
				} else {
					editor.putBoolean ("CamAvailable", false);
				}
				editor.commit();
			}
			
			// Appstart
			JSONObject responseObj = activity.connectionService.appStart (URLEncoder
					.encode (username.toString(), "UTF-8"),
					activity.telephonyManager.getNetworkOperatorName());

			if (responseObj != null) {
				// The market branch runs only when error is present and not JSON null; a missing
				// or null error key counts as failure and sends 0.
				if (!responseObj.isNull ("error")) {
					// store marketplaces
					JSONArray marketplaces = responseObj.getJSONArray ("markets");
					activity.setMarketsJsonData (marketplaces);
					
					// load marketplace
					String mplaceId = activity.getCurrentMarketplace();
					// The market is looked up in the list stored just above, so setMarketsJsonData
					// has to run first.
					GenericResponse mplaceObj = activity.getMarket (mplaceId);
					activity.setCurrencyId ((CharSequence) mplaceObj.getString ("currency_id"));
					// the market's shop settings (country, delivery countries, image generator) hold until a shop is entered
					activity.applyShopConfig (mplaceObj);

					// register UncaughtExceptionHandler
					if (((!activity.getResources().getBoolean (R.bool.debugLogging))
							|| (activity.appVersion.contains ("beta")))
							&& !(Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionReporter)) {
						// Installed only when debug logging is off or the version contains beta,
						// and never twice, since an existing UncaughtExceptionReporter is
						// detected.
						Thread.setDefaultUncaughtExceptionHandler (new UncaughtExceptionReporter (
								null, true, activity.connectionService, activity.baseContext));
					}
					
					if (responseObj.getInt ("error") == 0) {
						if (!responseObj.isNull ("User")) {
							String userName =
									responseObj.getJSONObject ("User").getString("first_name")
										+ " " + responseObj.getJSONObject ("User").getString ("surname");
							String log = "logged in with username: " + username;
							TelberoActivity.setLoggedIn (true);
							// intentExtras is replaced with a new Bundle, so earlier extras are
							// dropped.
							activity.intentExtras = new Bundle();
							activity.intentExtras.putString ("loginGreet", userName);
						} else {
							String log = "not logged in, found last username: " + username;
						}
					} else {
						activity.errorCode = responseObj.getInt ("error");
						activity.errorMessage = responseObj.getString ("error_message");
						activity.handler.sendEmptyMessage (0);
					}
					
				} else {
					// handle error
					activity.handler.sendEmptyMessage (0);
				}
				
			} else {
				activity.errorMessage = activity.getString (R.string.noConnectionToServer)
						+ activity.getString (R.string.pleasyTryAgainLater);
				activity.handler.sendEmptyMessage (1);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			// finish app on remote service error
			activity.finish();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
