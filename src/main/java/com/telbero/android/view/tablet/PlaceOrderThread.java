/*
 * Submits the order. The checkout's shared attributes map is filled with address and payment ids
 * and sent to the server. On success, the next screen's Intent is stored in checkout.currentIntent
 * before message 4 is posted; the Intent is not started here. A reply carrying a redirect URL
 * leads to a channel page showing the finish screen. Otherwise the cart count is reset to zero and
 * a thank-you page is prepared. Failures post message 0, and the server's error message is stored
 * first when the reply has one.
 */
package com.telbero.android.view.tablet;

import android.content.Intent;

import com.telbero.android.app12535.R;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.view.ChannelPage;
import com.telbero.android.view.ThxForYourOrderPage;

import org.json.JSONObject;

final class PlaceOrderThread extends Thread {
	
	private TabletCashpointCheckout checkout;
	
	PlaceOrderThread(TabletCashpointCheckout checkout) {
		this.checkout = checkout;
	}
	
	@Override
	public final void run() {
		setPriority(getPriority()+1);
		try {
			// Entries stay in attributes between attempts, so each attempt overwrites these keys.
			// The verification code stored by VerificationCodeClickListener is sent along with
			// them.
			checkout.attributes.put("shipping_address_id", checkout.orderData.getId());
			checkout.attributes.put("invoice_address_id", checkout.cartData.getId());
			checkout.attributes.put("payment_method_group_id", "" + checkout.order.getPaymentMethodGroup().getName());
			// The payment_id key is added only for the credit and debit card groups.
			if ( checkout.order.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD) || checkout.order.getPaymentMethodGroup().equals(PaymentMethod.DEBIT_CARD) ) {
				checkout.attributes.put("payment_id", checkout.order.getString("payment_id"));
			}
			JSONObject result = checkout.connectionService.orderCart(checkout.attributes);
			if (result != null && result.getInt("error") == 0) {
				// Orders are tracked only on success, and before the next screen is chosen.
				TabletCashpointCheckout.trackOrders(checkout, result);
				if (result.has("finish_screen_redirect_url")) {
		        	checkout.currentIntent = new Intent(checkout, ChannelPage.class);
		        	checkout.currentIntent.putExtra("hideActionBar", true);
		        	checkout.currentIntent.putExtra("finish_screen_redirect_url", result.getString("finish_screen_redirect_url"));
		        	checkout.currentIntent.putExtra("finish_screen_html", result.getString("finish_screen_html"));
		        	checkout.currentIntent.putExtra("title", checkout.getString(R.string.payment_page_headline));
		        	checkout.currentIntent.putExtra("commingFromPage", "checkout");
		        } else {
		        	checkout.resetCartCount(0);
		        	checkout.currentIntent = new Intent(checkout, ThxForYourOrderPage.class);
		        	checkout.currentIntent.putExtra("finish_screen_html", result.getString("finish_screen_html"));
		        }
				checkout.handler.sendEmptyMessage(4);
			} else {
				checkout.errorMessage = result.getString("error_message");
				checkout.handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			// Any exception, JSON errors included, still posts message 0, so the failure reaches
			// the UI.
			e.printStackTrace();
			checkout.handler.sendEmptyMessage(0);
		}
	}
}
