package com.telbero.android;

import android.content.Intent;
import android.content.ServiceConnection;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Binds as Android does: a connection that is already bound gets no second onServiceConnected
 * (Robolectric's own shadow calls it on every bindService), until it is unbound.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class OnceBindingContext extends ShadowContextImpl {

	/**
	 * Connections are compared by identity: two equal but distinct connections are tracked
	 * separately.
	 */
	private static final Set<ServiceConnection> BOUND = Collections.newSetFromMap(new IdentityHashMap<>());

	@Implementation
	@Override
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		// An already-bound connection gets true, as a successful bind does, but no second
		// onServiceConnected.
		if (!BOUND.add(connection)) {
			return true;
		}
		return super.bindService(intent, connection, flags);
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		// It is removed first so that a later bindService connects again.
		BOUND.remove(connection);
		super.unbindService(connection);
	}
}
