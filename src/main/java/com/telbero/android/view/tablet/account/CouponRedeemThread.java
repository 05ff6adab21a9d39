package com.telbero.android.view.tablet.account;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread sends a request to redeem a coupon code.
 * 
 */
final class CouponRedeemThread extends Thread {
	/* Needed vars */
	private CartFragment controller;
	private String couponCode;
	
	/**
	 * Constructor.
	 * 
	 * @param controller The calling fragment.
	 * @param code The coupons unique code.
	 */
	CouponRedeemThread(final CartFragment controller, String code) {
		this.controller = controller;
		this.couponCode = code;
	}
	
	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		
		/* redeem coupon */
		JSONObject couponResult = this.controller.activity.connectionService.addCoupon2(this.couponCode);

		String logLine = "couponResult: " + couponResult;

		if (couponResult != null) {
			try {
				// A "uriFailure" key means the code was not accepted, so the wrong-code text is
				// shown.
				if (couponResult.has("uriFailure")) {
					this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.coupon_errorWrongCode));
				} else {

					/* check for errors */
					if (Integer.parseInt(couponResult.getString("error")) > 0) {
						this.controller.handler.sendEmptyMessage(4);
						this.controller.activity.showErrorMessage(couponResult.getString("error_message"));
					} else {
						/* update cart with new data */
						this.controller.cart.updateCart(couponResult);

						/* update UI from main-thread */
						this.controller.handler.sendEmptyMessage(36);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null result sends message 1 to the activity's UI handler instead of showing an
			// error here.
			this.controller.activity.handler.sendEmptyMessage(1);
		}
	}
}
