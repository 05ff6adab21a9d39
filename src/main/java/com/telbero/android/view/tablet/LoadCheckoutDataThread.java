/*
 * Loads checkout data in two sequential server calls: first the user's shipping info, whose
 * addresses replace the checkout's item list, then the cart for the checkout currency. If the
 * first call fails, messages 4 and 1 are posted and the thread stops. Otherwise the cart reply
 * chooses one of three branches, and message 37 is posted to the checkout handler after any of
 * them.
 */
package com.telbero.android.view.tablet;

import com.telbero.android.model.ShippingAddress;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.model.ShoppingCart;

import java.util.ArrayList;

final class LoadCheckoutDataThread extends Thread {
	
	private TabletCashpointCheckout checkout;
	
	LoadCheckoutDataThread(TabletCashpointCheckout saveInvoiceAddressHelperService) {
		this.checkout = saveInvoiceAddressHelperService;
	}
	
	@Override
	public final void run() {
		setPriority(getPriority()+1);
		
		checkout.shippingInfo = checkout.connectionService.getUserSpiInfos(checkout.cacheDatabase);
		
		// Any one of the three conditions counts as failure. Because the checks short-circuit,
		// nothing is read from a null reply.
		if(checkout.shippingInfo == null || checkout.shippingInfo.getString("error") == null || checkout.shippingInfo.getInt("error") != 0){
			((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			((TelberoActivity) checkout).handler.sendEmptyMessage(1);
			return;
		}
		
		ArrayList<ShippingAddress> addresses = checkout.shippingInfo.getAddresses();
		// The list is cleared before it is refilled, so repeated loads replace the addresses
		// instead of appending duplicates.
		checkout.items.clear();
		
		for (ShippingAddress shippingAddress : addresses) {
			checkout.items.add(shippingAddress);
		}
		
		ShoppingCart result = checkout.connectionService.getCart(null, checkout.currency);
		if (result == null) {
			((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			((TelberoActivity) checkout).handler.sendEmptyMessage(1);
		} else if (result != null && result.getInt("error") != 0) {
			// The code and message are stored on the checkout before message 0 is posted, so the
			// handler can read them.
			checkout.errorCode = result.getInt("error");
			checkout.errorMessage = result.getErrorMessage().toString();
			((TelberoActivity) checkout).handler.sendEmptyMessage(0);
		} else {
			// Reload the cart on success.
			checkout.checkoutResponse = result;
			// Refresh cart view
			checkout.handler.sendEmptyMessage(36);
			((TelberoActivity) checkout).handler.sendEmptyMessage(4);
		}
		
		// Message 37 is also sent after the null-cart and error branches. It is skipped only when
		// the shipping-info call fails.
		checkout.handler.sendEmptyMessage(37);
	}
	
}
