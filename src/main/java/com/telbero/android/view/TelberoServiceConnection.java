package com.telbero.android.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telbero.android.controller.ConnectionServiceBinder;

/**
 * Finishes activity setup once the connection service is bound; every step writes into the
 * activity's fields.
 */
final class TelberoServiceConnection implements ServiceConnection {
	private TelberoActivity activity;
	
	TelberoServiceConnection (TelberoActivity activity) {
		this.activity = activity;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The order matters: the cache and the preferences are wired up before URLs are
		// configured.
		this.activity.connectionService = (ConnectionServiceBinder) service;
		this.activity.connectionService.setCacheDb (this.activity.cacheDatabase);
		TelberoActivity.loadPreferences(this.activity);
		this.activity.connectionService.setAutologinKey (this.activity.prefs.getString ("loginKey", ""));
		this.activity.playgroundActive =
				this.activity.prefs.getBoolean ("usePlayground",
						this.activity.usePlayground);
		this.activity.connectionService.configureUrls (this.activity.playgroundActive);
		if (this.activity.playgroundActive) {
			TelberoActivity.applyDebugIndicator(this.activity);
		}
		
		if (this.activity.connectionService.isOffline()) {
			this.activity.connectionService.checkNetwork();
		}
		
		// A page that asked for a refresh gets it once the binder is there.
		if (this.activity.refreshEnabled) {
			TelberoActivity.refreshTopActivity(this.activity);
		}
	}

	public final void onServiceDisconnected (ComponentName name) {
		// Callers must null-check connectionService after a disconnect.
		this.activity.connectionService = null;
	}

}
