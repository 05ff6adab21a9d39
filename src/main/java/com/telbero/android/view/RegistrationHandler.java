/*
 * Relays registration results to a RegistrationPage through a weak reference, so messages still
 * queued do not keep the page alive. Messages are dropped once the page is gone or finishing.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import com.telbero.android.model.CheckoutType;

import java.lang.ref.WeakReference;

final class RegistrationHandler extends Handler {

	private WeakReference pageRef;

	RegistrationHandler(RegistrationPage page) {
		pageRef = new WeakReference(page);
	}

	@Override
	public final void handleMessage(Message message) {
		final RegistrationPage page = (RegistrationPage) pageRef.get();
		if (page == null || page.isFinishing()) {
			return;
		}

		// What 0 forwards 4 then 0 to the page's own handler. What 4 forwards 4, then shows dialog
		// 61 for RANDOM_CALLER or finishes the page. What 77 writes the city string into the
		// page's city field.
		switch (message.what) {
		case 0:
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			((TelberoActivity) page).handler.sendEmptyMessage(0);
			break;
		case 4:
			((TelberoActivity) page).handler.sendEmptyMessage(4);

			if (page.caller == CheckoutType.RANDOM_CALLER) {
				page.showDialog(61);
			} else {
				page.finish();
			}
			break;
		case 77:
			String city = (String) message.obj;
			page.city.setText(city);
			break;
		}
	}
}
