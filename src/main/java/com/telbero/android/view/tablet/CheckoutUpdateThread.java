/*
 * Removes one cart item on a worker thread. The server call always runs, but its reply is applied
 * only if the checkout activity is not finishing. A reply with error 0 updates the local cart and
 * view, a positive error shows the server's message, and anything else shows a connection error.
 * Each of these three branches posts message 4 to the base activity handler.
 */
package com.telbero.android.view.tablet;

import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckoutUpdateThread extends Thread {

	private TabletCashpointCheckout checkout;
	private CharSequence text;
	
	CheckoutUpdateThread(TabletCashpointCheckout checkout, CharSequence text) {
		this.checkout = checkout;
		this.text = text;
	}

	@Override
	public final void run() {
		setPriority(getPriority()+1);
		// The CharSequence is sent as a plain string, and the same value is later used to find the
		// item to remove locally.
		JSONObject result = checkout.connectionService.deleteCartItem(text.toString());
		if (!checkout.isFinishing()) {
			try {
				// A null reply, or a negative error code such as -1, skips both checks and lands
				// in the connection-error branch.
				if(result != null && result.getInt("error") == 0){
					if (checkout.getResources().getBoolean(R.bool.debugLogging)){
						String resultText = "result: ";
						resultText += result;
					}
					// The local cart is updated before updateCheckoutView, so the view reads the
					// cart without the removed item.
					checkout.checkoutResponse.removeCartItem(text, result);
					checkout.handler.sendEmptyMessage(36);
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					checkout.updateCheckoutView();
				} else if ( (result != null && result.getInt("error") > 0)) {
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					checkout.showErrorMessage(result.getString("error_message"));
				} else {
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					checkout.showErrorMessage(checkout.getString(R.string.noConnectionToServer)+ checkout.getString(R.string.pleasyTryAgainLater));
				}
			} catch (JSONException jsonException) {
				jsonException.getMessage();
			}
		}
	}
	
}
