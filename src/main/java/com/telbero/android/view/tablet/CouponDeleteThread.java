/*
 * Sends the coupon id to the server and applies the reply in the same three ways as cart item
 * removal: error 0 applies the cart, a positive code shows the server's message, and any other
 * reply shows a connection error. Nothing after the server call runs once the activity is
 * finishing.
 */
package com.telbero.android.view.tablet;

import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the given coupon from the cart on a background thread and applies the resulting
 * cart.
 */
final class CouponDeleteThread extends Thread {
	
	private TabletCashpointCheckout checkout;
	private CharSequence couponId;
	
	CouponDeleteThread(TabletCashpointCheckout checkout, CharSequence couponId) {
		this.checkout = checkout;
    	this.couponId = couponId;
    }
    
	@Override
	public final void run() {
		setPriority(getPriority()+1);
		JSONObject result = checkout.connectionService.deleteCoupon(couponId.toString());
		if (!checkout.isFinishing()) {
			try {
				if(result != null && result.getInt("error") == 0){
					if (checkout.getResources().getBoolean(R.bool.debugLogging)){
						String resultText = "result: ";
						resultText += result;
					}
					// The whole cart is rebuilt from the reply rather than one entry being
					// removed. No direct view update follows here; message 36 is the only refresh
					// posted.
					checkout.checkoutResponse.refreshCart(result);
					checkout.handler.sendEmptyMessage(36);
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
				} else if ( (result != null && result.getInt("error") > 0)) {
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					checkout.showErrorMessage(result.getString("error_message"));
				} else {
					((TelberoActivity) checkout).handler.sendEmptyMessage(4);
					checkout.showErrorMessage(checkout.getString(R.string.noConnectionToServer)+ checkout.getString(R.string.pleasyTryAgainLater));
				}
			} catch (JSONException jsonException) {
				// A JSON parse failure is printed and then swallowed, so on that path no message 4
				// is posted and no error is shown.
				jsonException.printStackTrace();
			}
		}
	}
}
