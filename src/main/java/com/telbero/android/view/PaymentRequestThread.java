/*
 * Sends page.request on a background thread and branches on the JSON reply. A missing or JSON-null
 * "error" sends message 1. A nonzero error stores errorCode and errorMessage, then sends 0 and 4.
 * A null reply or a JSONException sends 4 then 1.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class PaymentRequestThread extends Thread {
	private PaymentPage page;
	
	PaymentRequestThread(final PaymentPage page) {
		this.page = page;
	}
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		setPriority(getPriority() + 1);
		try {
			final JSONObject tempOrder = page.connectionService.sendRequest(page.request);

			if (tempOrder != null) {
				if (tempOrder.isNull("error")) {
					((TelberoActivity) page).handler.sendEmptyMessage(1);
				} else if (tempOrder.getInt("error") != 0) {
					page.errorCode = tempOrder.getInt("error");
					page.errorMessage = tempOrder.getString("error_message");
					((TelberoActivity) page).handler.sendEmptyMessage(0);
					((TelberoActivity) page).handler.sendEmptyMessage(4);
				} else {
					// On success the cache is skipped once and getUserSpiInfos is fetched again,
					// so the next read sees the changed payment data.
					page.connectionService.skipNextCache();
					page.connectionService.getUserSpiInfos(page.cacheDatabase);
					// The result is set, but the page stays open; the presenter receives 73 after
					// the activity handler receives 4.
					page.setResult(Activity.RESULT_OK);
					((TelberoActivity) page).handler.sendEmptyMessage(4);
					page.presenter.sendEmptyMessage(73);
				}
			} else {
				((TelberoActivity) page).handler.sendEmptyMessage(4);
				((TelberoActivity) page).handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			Log.e("PaymentPage", e.getMessage());
			((TelberoActivity) page).handler.sendEmptyMessage(4);
			((TelberoActivity) page).handler.sendEmptyMessage(1);
		}
	}
}
