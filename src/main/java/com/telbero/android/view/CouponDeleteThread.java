/*
 * Asks the server to remove one coupon from the cart on a background thread and passes the outcome
 * to the CartPage through handler messages. Success refreshes the cart from the reply and posts 36
 * with arg1 82, then 4. A server error stores its text in errorMessage and posts 4, 0 and 38. No
 * reply posts 4 and shows a connection error.
 */
package com.telbero.android.view;

import android.os.Message;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

// ----------------------- sendet eine Anfrage an den Server und aktualisiert den Warenkorb --------------------
final class CouponDeleteThread extends Thread {
	private CartPage cartPage;
	private CharSequence couponId;
	
	CouponDeleteThread(CartPage cartActivity, CharSequence couponId) {
		cartPage = cartActivity;
		this.couponId = couponId;
	}
	
	public final void run() {
		setPriority(getPriority()+1);
		JSONObject json = cartPage.connectionService.deleteCoupon(couponId.toString());		// kontaktiere Server
		
		// If the page is already finishing, the reply is dropped and no message is sent.
		boolean activityFinished = cartPage.isFinishing();
		
		if ( !activityFinished ) {
			try {
				if (json != null && json.getInt("error") == 0) {
					if ( cartPage.getResources().getBoolean(R.bool.debugLogging) ) {
						String message	= "result: " + json;
					}
					
					cartPage.cart.refreshCart(json);
					Message msg = new Message(); 
            		msg.what = 36; msg.arg1 = 82;
            		cartPage.handler.sendMessage(msg);
                    
					((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
                    
				} else if (json != null && json.getInt("error") > 0) {
					((TelberoActivity) cartPage).errorMessage = json.getString("error_message");
					((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
					((TelberoActivity) cartPage).handler.sendEmptyMessage(0);
					cartPage.handler.sendEmptyMessage(38);
				} else {
					((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
					cartPage.showMessage(cartPage.getString(R.string.noConnectionToServer) + " " + 
							             cartPage.getString(R.string.pleasyTryAgainLater) );
				}
			} catch (JSONException je) {
				// A reply that lacks an "error" or "error_message" key ends here, and the page
				// receives no message.
				je.printStackTrace();
			}
		}
	}
}
