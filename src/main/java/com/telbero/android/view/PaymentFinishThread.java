/*
 * Sends page.request on a background thread and branches on the JSON reply. A missing or JSON-null
 * "error" sends message 1. A nonzero error stores errorCode and errorMessage, then sends 0 and 4.
 * Zero calls skipNextCache, reloads getUserSpiInfos, sets RESULT_OK and finishes the page. A null
 * reply or a JSONException sends 4 then 1.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class PaymentFinishThread extends Thread {
	private PaymentPage page;
	
	PaymentFinishThread(final PaymentPage page) {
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
					// Both fields are written before message 0 is sent, so they are already set
					// when that message is handled.
					page.errorCode = tempOrder.getInt("error");
					page.errorMessage = tempOrder.getString("error_message");
					((TelberoActivity) page).handler.sendEmptyMessage(0);
					((TelberoActivity) page).handler.sendEmptyMessage(4);
				} else {
					page.connectionService.skipNextCache();
					page.connectionService.getUserSpiInfos(page.cacheDatabase);
					page.setResult(Activity.RESULT_OK);
					page.finish();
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
