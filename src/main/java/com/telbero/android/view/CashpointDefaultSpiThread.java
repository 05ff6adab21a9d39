package com.telbero.android.view;

import com.telbero.android.model.AttributeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread sends the "user_set_default_spi" request
 * 
 */
final class CashpointDefaultSpiThread extends Thread {
	/**
	 * A reference to the parent {@link CashpointCheckout} that handles the screen
	 */
	private CashpointCheckout checkout;

	/**
	 * A reference to the {@link AttributeMap} used as request arguments.
	 */
	private AttributeMap request;

	/**
	 * Constructor
	 * 
	 * @param checkout
	 *        A reference to the parent {@link CashpointCheckout} that handles the UI stuff
	 * @param request
	 *        A reference to the {@link AttributeMap} used as request arguments.
	 */
	CashpointDefaultSpiThread(CashpointCheckout checkout, AttributeMap request) {
		this.checkout = checkout;
		this.request = request;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		// Runs one step above the creating thread's priority.
		setPriority(getPriority() + 1);

		JSONObject result = checkout.connectionService.sendData("user_set_default_spi", this.request);

		if (result != null) {
			// A missing or null "error" field sends message 1 and reads nothing else.
			if (result.isNull("error")) {
				((TelberoActivity) checkout).handler.sendEmptyMessage(1);
			} else {
				try {
					if (result != null && result.getInt("error") != 0) {
						checkout.errorCode = result.getInt("error");
						checkout.errorMessage = result.getString("error_message");
						((TelberoActivity) checkout).handler.sendEmptyMessage(0);
					} else if (result != null) {
						// On error code 0 the session is cleared before the cart is fetched again,
						// then handler messages 38 and 44 and message 4 follow.
						checkout.connectionService.skipNextCache();

						checkout.pendingData = checkout.connectionService.getUserSpiInfos(checkout.cacheDatabase);
						checkout.handler.sendEmptyMessage(38);
						checkout.handler.sendEmptyMessage(44);
						((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					// A malformed error field is printed, then handled as no response at all.
					e.printStackTrace();
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					((TelberoActivity) checkout).handler.sendEmptyMessage(1);
				}
			}
		} else {
			// No response at all sends message 4 and then message 1.
			((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			((TelberoActivity) checkout).handler.sendEmptyMessage(1);
		}
	}
}
