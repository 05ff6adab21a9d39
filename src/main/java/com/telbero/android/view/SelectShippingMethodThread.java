/*
 * Runs the shipping choice request on its own thread and reports back only through handler
 * messages. In each of the three outcomes message 4 goes first. Then comes 1 when there is no
 * answer or no error field, 0 after the error code and message are stored on the page, or 73 after
 * the result is set to 27.
 */
package com.telbero.android.view;

import android.util.Log;

import com.telbero.android.model.AttributeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the chosen shipping method with the cart request ("cart_get_items", which keeps the choice
 * for the cart) and closes the page on success (message 73).
 */
final class SelectShippingMethodThread extends Thread {
	private ShippingPage page;
	private AttributeMap method;

	SelectShippingMethodThread(final ShippingPage page, final AttributeMap method) {
		this.page = page;
		this.method = method;
	}

	@Override
	public final void run() {
		setPriority(getPriority() + 1);
		final AttributeMap request = new AttributeMap();
		request.setValue("shipping_service_id", method.getString("id"));
		final JSONObject result = page.connectionService.sendData("cart_get_items", request);
		final TelberoActivity activity = page;
		try {
			// A missing answer and an answer without an error field are handled alike.
			if (result == null || result.isNull("error")) {
				activity.handler.sendEmptyMessage(4);
				activity.handler.sendEmptyMessage(1);
			} else if (result.getInt("error") != 0) {
				page.errorCode = result.getInt("error");
				page.errorMessage = result.getString("error_message");
				activity.handler.sendEmptyMessage(4);
				activity.handler.sendEmptyMessage(0);
			} else {
				page.setResult(27);
				activity.handler.sendEmptyMessage(4);
				page.handler.sendEmptyMessage(73);
			}
		} catch (JSONException e) {
			Log.e("ShippingPage", e.getMessage());
		}
	}
}
