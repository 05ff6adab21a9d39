/*
 * Redeems a coupon code through addCoupon2 on a background thread. A missing or offline connection
 * service, or a null reply, sends message 1. A positive error sends 4 and passes the reply to
 * resultHandler as 4711. Any other error value forwards the reply to resultHandler as 99 when the
 * coupon came from the cart, or 100 otherwise. If a CartPage is on top, its cart is also updated
 * from the reply and it gets message 38.
 */
package com.telbero.android.view;

import android.os.Message;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

/** Thread for coupon redemption */
final class CouponCodeThread extends Thread{

	private TelberoActivity activity;
	private String couponCode;
	private boolean fromCart;
	
	CouponCodeThread(TelberoActivity activity, String couponCode, boolean fromCart) {
		super();
		this.activity = activity;
		this.couponCode = couponCode;
		this.fromCart = fromCart;
	}

	@Override
	public final void run() {
		setPriority(getPriority() + 1);
		
		if (activity.connectionService == null || activity.connectionService.isOffline()) {
			this.activity.handler.sendEmptyMessage(1);
			return;
		}
		// Coupon einlösen:
		JSONObject couponResult = this.activity.connectionService.addCoupon2(couponCode);
		if (couponResult != null) {
			
			try {
				// The error field is read as a string and parsed, so a non-numeric value ends in a
				// NumberFormatException that is only logged, and no message is sent.
				if (Integer.parseInt(couponResult.getString("error")) > 0) {
					activity.handler.sendEmptyMessage(4);
					activity.getString(R.string.coupon_errorReadingCode);
					
					Message.obtain(activity.resultHandler, 
							4711, 
							couponResult)
							.sendToTarget();
				} else {
					activity.getString(R.string.couponAccepted);
					
					Message message;
					if (fromCart) {
						message = 
							Message.obtain(activity.resultHandler, 
										   99, 
										   couponResult);
					} else {
						message = 
							Message.obtain(activity.resultHandler, 
										   100, 
										   couponResult);
					}
					message.sendToTarget();
					
					// Warenkorbanzeige anpassen:
					if(activity.topActivity instanceof CartPage){
						((CartPage)activity.topActivity).cart.updateCart(couponResult);
						((CartPage)activity.topActivity).handler.sendEmptyMessage(38);
					}
					
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			activity.handler.sendEmptyMessage(1);
		}
	}
}
