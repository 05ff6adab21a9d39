/*
 * Redeems a coupon code through addCoupon2 and updates whichever screen requested it. A null reply
 * sends message 1. A reply carrying uriFailure shows the wrong-code text. A positive error passes
 * the reply to resultHandler as 4711. On success the first matching target wins: a CartPage on top
 * updates its cart, gets 38, and the activity jumps to the cart; a CartFragment updates its cart
 * and gets 36; a MainPageUnregistered on top closes its coupon dialog and message 100 goes to
 * resultHandler. If none matches, nothing is sent.
 */
package com.telbero.android.view;

import android.app.Fragment;
import android.os.Message;

import com.telbero.android.app12535.R;
import com.telbero.android.view.tablet.account.CartFragment;

import org.json.JSONException;
import org.json.JSONObject;

final class CouponResultThread extends Thread {
	
	private TelberoActivity activity;
	private String couponCode;
	private Fragment fragment;
	
	CouponResultThread(TelberoActivity activity, String couponCode, Fragment fragment) {
		super();
		this.activity = activity;
		this.couponCode = couponCode;
		this.fragment = fragment;
	}

	@Override
	public final void run(){
		this.setPriority(this.getPriority() + 1);
		
		// Coupon einlösen:
		JSONObject couponResult = this.activity.connectionService.addCoupon2(couponCode);
		
		String tmp = "couponResult: " + couponResult;
		
		if (couponResult != null) {
			
			try {
				// uriFailure is checked before error, so such a reply is reported as a wrong code
				// even if it has no error field for getString to read.
				if (couponResult.has("uriFailure")) {
					activity.handler.sendEmptyMessage(4);
					activity.showErrorMessage(activity.getString(R.string.coupon_errorWrongCode));
				} else if (Integer.parseInt(couponResult.getString("error")) > 0) {
					activity.handler.sendEmptyMessage(4);
					
					Message.obtain(activity.resultHandler, 
							   4711, 
							   couponResult)
							   .sendToTarget();
				} else {
					// Warenkorbanzeige anpassen:
					if(activity.topActivity instanceof CartPage){
						((CartPage)activity.topActivity).cart.updateCart(couponResult);
						((CartPage)activity.topActivity).handler.sendEmptyMessage(38);
						activity.handler.sendEmptyMessage(4);
						activity.jumpToCart(null);
					} else if(fragment != null && fragment instanceof CartFragment){
						((CartFragment)fragment).getCart().updateCart(couponResult);
						((CartFragment)fragment).getHandler().sendEmptyMessage(36);
					} else if (activity.topActivity instanceof MainPageUnregistered) {
						// from the main page's coupon entry: its dialog closes and the result is shown
						((MainPageUnregistered) activity.topActivity).couponDialog.dismiss();
						Message.obtain(activity.resultHandler, 100, couponResult).sendToTarget();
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
