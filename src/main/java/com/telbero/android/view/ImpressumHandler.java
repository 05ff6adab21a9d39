/*
 * Shows the imprint text when message 0 arrives. Other codes, and messages that arrive after the
 * page is gone, are ignored.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ImpressumHandler extends Handler {

	/**
	 * A weak reference, so pending messages do not keep the page alive.
	 */
	private WeakReference impressumRef = null;

	ImpressumHandler(Impressum impressum){
		super();
		impressumRef = new WeakReference(impressum);
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		final Impressum impressum = (Impressum) impressumRef.get();
		if(impressum == null) return;
		switch (msg.what) {
		case 0: {
			impressum.showImpressumText();
			break;
		}

		default:
			break;
		}

	}
}
