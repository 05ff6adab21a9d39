/*
 * Places the order for a CashpointCheckout in the background. It writes extras, address ids and
 * payment data into checkout.cache and sends that to orderCart. On success it prepares
 * checkout.launchIntent and sends code 4; a server error, a null response or an exception instead
 * sets errorMessage and sends code 0.
 */
package com.telbero.android.view;

import android.content.Intent;

import com.telbero.android.app12535.R;
import com.telbero.android.model.PaymentMethod;

import org.json.JSONObject;

final class CheckoutFinishThread extends Thread {

	private CashpointCheckout checkout;
	CheckoutFinishThread(CashpointCheckout checkout) {
		super();
		this.checkout = checkout;
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		JSONObject response;
		
		try {
			JSONObject extra = new JSONObject();
			
			// The month field is raised by one for output: day 5, month 0 and year y give "5.1.y".
			String dateString = checkout.dayOfMonth +"." + (checkout.monthOfYear+1) +"."+checkout.year;
			
			if (dateString != null && true) {
				extra.put("desired_date", dateString);
			}
			
			// A coupon is sent only when the field holds non-blank text; the untrimmed text is
			// what gets sent.
			if (checkout.couponField != null && checkout.couponField.getText() != null) {
				String couponCode = checkout.couponField.getText().toString();
				if (couponCode.trim().length() > 0) {
					extra.put("comment_coupon_code", checkout.couponField.getText().toString());
				}
			}
			
			// Extras travel as one JSON string, e.g. {"desired_date":"5.1.y"}.
			checkout.cache.put("shop_extra_fields", extra.toString());
		
			checkout.cache.put("shipping_address_id", checkout.auxData.getId());
			checkout.cache.put("invoice_address_id", checkout.auxBundle.getId());
			checkout.cache.put("payment_method_group_id", (checkout.checkoutSession.getPaymentMethodGroup().getName()) + "");
			
			// Only the credit and debit card groups add a payment_id from the session.
			if (checkout.checkoutSession.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD) || checkout.checkoutSession.getPaymentMethodGroup().equals(PaymentMethod.DEBIT_CARD)) {
				checkout.cache.put("payment_id", checkout.checkoutSession.getString("payment_id"));
			}
			
			response = checkout.connectionService.orderCart(checkout.cache);
			
			// error 0 marks success. The finish HTML is wrapped in a page with a device-width,
			// non-zoomable viewport.
			if (response != null && response.getInt("error") == 0) {				
				checkout.trackOrders(response);
				
				StringBuilder strb = new StringBuilder();
				strb.append("<head>");
				strb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">");
				strb.append("</head>");
				strb.append("<body>");
				strb.append(response.getString("finish_screen_html"));
				strb.append("</body>");
				
				String test = strb.toString();
				// With a redirect URL, the next screen is ChannelPage. Otherwise the cart count is
				// reset to 0 and the thank-you page gets the HTML.
				if (response.has("finish_screen_redirect_url")) {
					checkout.launchIntent = new Intent(checkout,ChannelPage.class);
					checkout.launchIntent.putExtra("hideActionBar", true);
					checkout.launchIntent.putExtra("finish_screen_redirect_url", response.getString("finish_screen_redirect_url"));
					checkout.launchIntent.putExtra("finish_screen_html", test);
					checkout.launchIntent.putExtra("title", checkout.getString(R.string.payment_page_headline));
					checkout.launchIntent.putExtra("commingFromPage", "checkout");	
				} else {
					checkout.resetCartCount(0);
					checkout.launchIntent = new Intent(checkout, ThxForYourOrderPage.class);
					checkout.launchIntent.putExtra("finish_screen_html", test);
				}

				// The intent is only stored here, not started.
				checkout.handler.sendEmptyMessage(4);
			} else if (response != null) { 
				checkout.errorMessage = response.getString("error_message");
				checkout.handler.sendEmptyMessage(0);
			} else { 
				checkout.errorMessage = checkout.getString(R.string.noConnectionToServer) + " " + checkout.getString(R.string.pleasyTryAgainLater);
				checkout.handler.sendEmptyMessage(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			checkout.errorMessage = checkout.getString(R.string.noConnectionToServer) + " " + checkout.getString(R.string.pleasyTryAgainLater);
			checkout.handler.sendEmptyMessage(0);
		}
	}
}
