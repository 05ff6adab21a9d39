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
		// The order matters: the cache and the response handler are wired up before URLs are
		// configured and before the handler is registered, so no response arrives unhandled.
		this.activity.connectionService = (ConnectionServiceBinder) service;
		this.activity.connectionService.setCacheDb (this.activity.responseHandler);
		this.activity.prepareConnectionService();
		this.activity.connectionService.setAutologinKey (this.activity.prefs.getString ("loginKey", ""));
		this.activity.usePlayground =
				this.activity.prefs.getBoolean ("usePlayground",
						this.activity.defaultUsePlayground);
		this.activity.connectionService.configureUrls (this.activity.usePlayground);
		if (this.activity.usePlayground) {
			this.activity.configurePlayground();
		}
		this.activity.registerResponseHandler();
		
		if (this.activity.connectionService.isOffline()) {
			this.activity.connectionService.checkNetwork();
		}
		
		// If the activity already reached initialization before the bind completed, finish it
		// here; otherwise its own init path does it.
		if (this.activity.initialized) {
			this.activity.completeInit();
		}
	}

	public final void onServiceDisconnected (ComponentName name) {
		// Callers must null-check connectionService after a disconnect.
		this.activity.connectionService = null;
	}

}
