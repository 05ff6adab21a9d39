/*
 * Background thread that submits a PayPal Express checkout for the whole cart or for a given item
 * list and turns the result into handler messages. An error code stores the error message on the
 * activity and sends 4 then 0; success builds the next page's intent in activity.currentIntent and
 * sends 65 so the handler starts it; a null response sends 1, and a JSON error sends 4 then 1.
 */
package com.telbero.android.view;

import android.content.Intent;

import com.google.analytics.tracking.android.EasyTracker;
import com.telbero.android.app12535.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderSubmitThread extends Thread {
	private TelberoActivity activity;
	private boolean useCart;
	private ArrayList items;
	
	OrderSubmitThread (TelberoActivity activity, boolean useCart, ArrayList items) {
		this.activity = activity;
		this.useCart = useCart;
		this.items = items;
	}
	
	public final void run() {
		// raise priority of OrderSubmitThread
		setPriority (getPriority() + 1);

		Map<String, Object> paypalParams = new HashMap<String, Object>();
		
		if (this.useCart) {
			paypalParams.put ("use_cart", "true");
		} else if (!this.useCart && this.items != null) {
			paypalParams.put ("items", this.items);
			paypalParams.put ("use_cart", "false");
		}
		
		JSONObject orderResult =
				this.activity.connectionService.paypalExpressCheckout (paypalParams);
		
		if (orderResult != null) {
			try {
				// getInt throws JSONException when error is missing, so such a response lands in
				// the catch and sends 4 then 1.
				if (orderResult.getInt ("error") != 0) {
					orderResult.getString ("error_message");
					this.activity.errorMessage = orderResult.getString ("error_message");
					// Send Message to close Message Dialog (in this case -> loading Dialog)
					this.activity.handler.sendEmptyMessage (4);
					this.activity.handler.sendEmptyMessage (0);
				} else {
					// track if google analytics is enabled
					if (this.activity.isGoogleAnalyticsEnabled()) {
						EasyTracker.getTracker().sendView("/madeOrderWithPayPalExpress");
					} else {
						this.getClass().getSimpleName();
					}
					
					// The head with a fixed-width viewport is used only on the ChannelPage route;
					// the thank-you route passes the raw finish_screen_html.
					StringBuilder mimeHtml = new StringBuilder("<head>"
							+ "<meta name=\"viewport\" content=\"width=device-width, "
							+ "initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">"
							+ "</head>"
							+ "<body>" + orderResult.getString("finish_screen_html")
							+ "</body>");
					
					// With a redirect URL the cart counter reset is handed to ChannelPage through
					// reset_cart_counter; without one it is reset here, and only for cart orders.
					if (orderResult.has("finish_screen_redirect_url")) {
						this.activity.currentIntent = new Intent (this.activity.topActivity,
								ChannelPage.class);
						this.activity.currentIntent.putExtra("hideActionBar", true);
						this.activity.currentIntent.putExtra("finish_screen_redirect_url",
								orderResult.getString("finish_screen_redirect_url"));
						this.activity.currentIntent.putExtra("finish_screen_html", mimeHtml.toString());
						this.activity.currentIntent.putExtra("title", this.activity
								.getString(R.string.payment_page_headline));
						this.activity.currentIntent.putExtra("reset_cart_counter", this.useCart);
					} else {
						// reset cart count
						if (this.useCart) {
							this.activity.resetCartCount(0);
						}
						this.activity.currentIntent = new Intent(this.activity.topActivity,
								ThxForYourOrderPage.class);
						this.activity.currentIntent.putExtra("finish_screen_html",
								orderResult.getString("finish_screen_html"));
					}
					
					// Both branches above set currentIntent, which the handler starts on 65.
					this.activity.handler.sendEmptyMessage (65);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				this.activity.handler.sendEmptyMessage (4);
				this.activity.handler.sendEmptyMessage (1);
			}
		} else {
			this.activity.handler.sendEmptyMessage (1);
		}
	}
}
