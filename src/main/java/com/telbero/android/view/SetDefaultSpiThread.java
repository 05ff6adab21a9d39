/*
 * Either saves a payment entry as the default on a background thread or skips saving, then
 * refreshes the user's spi infos. With saveAsDefault set, it sends the entry as
 * "user_set_default_spi". A nonzero error stores the code and message and sends 0 then 4, and zero
 * sets result 10. Without the flag, it sets result 0 and makes no request. Both non-error paths
 * reload the infos and send presenter message 73.
 */
package com.telbero.android.view;

import android.util.Log;

import com.telbero.android.model.AttributeMap;

import org.json.JSONException;
import org.json.JSONObject;

final class SetDefaultSpiThread extends Thread {
	private PaymentPage page;
	private AttributeMap spi;

	SetDefaultSpiThread(PaymentPage page, AttributeMap spi) {
		super();
		this.page = page;
		this.spi = spi;
	}

	@Override
    public final void run() {
		// Raises this thread's priority one step above the priority it started with.
		setPriority(getPriority() + 1);
		if (page.saveAsDefault) {
			JSONObject jsonobject = page.connectionService.sendData("user_set_default_spi", spi);
			if (jsonobject != null) {
				// A missing or null "error" field sends message 1. A null response, or one that fails to
				// parse, closes the loading dialog and sends message 1.
				if (jsonobject.isNull("error")) {
					((TelberoActivity) page).handler.sendEmptyMessage(1);
				} else {
					try {
						if (jsonobject.getInt("error") != 0) {
							page.errorCode = jsonobject.getInt("error");
							page.errorMessage = jsonobject.getString("error_message");
							((TelberoActivity) page).handler.sendEmptyMessage(0);
							((TelberoActivity) page).handler.sendEmptyMessage(4);
						} else {
							page.setResult(10);
							// Called right before the fetch so that the reload does not come from
							// the cache.
							page.connectionService.skipNextCache();
							page.connectionService.getUserSpiInfos(page.cacheDatabase);
							((TelberoActivity) page).handler.sendEmptyMessage(4);
							page.presenter.sendEmptyMessage(73);
						}
					} catch (JSONException e) {
						Log.e("PaymentPage", e.getMessage());
						((TelberoActivity) page).handler.sendEmptyMessage(4);
						((TelberoActivity) page).handler.sendEmptyMessage(1);
					}
				}
			} else {
				((TelberoActivity) page).handler.sendEmptyMessage(4);
				((TelberoActivity) page).handler.sendEmptyMessage(1);
			}
		} else {
			// Resets the flag, so a later run of this thread sends the request unless the page
			// clears it again.
			page.saveAsDefault = true;
			page.setResult(0);
			page.connectionService.skipNextCache();
			page.connectionService.getUserSpiInfos(page.cacheDatabase);
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			page.presenter.sendEmptyMessage(73);
		}
	}
}
