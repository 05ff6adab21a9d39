package com.telbero.android.view.tablet;

import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShoppingCart;

import java.util.ArrayList;

/**
 * Loads shipping addresses, then the cart, and reports each stage to the checkout handlers.
 */
final class LoadCheckoutDataThread extends Thread {
	
	private TabletCashpointCheckout checkout;
	
	LoadCheckoutDataThread(TabletCashpointCheckout saveInvoiceAddressHelperService) {
		this.checkout = saveInvoiceAddressHelperService;
	}
	
	@Override
	public final void run() {
		setPriority(getPriority()+1);
		
		checkout.shippingInfo = checkout.controller.loadShippingInfo(checkout.cartKey);
		
		// Missing info, a missing error value or a non-zero error stops the load before the cart
		// is requested.
		if(checkout.shippingInfo == null || checkout.shippingInfo.getString("error") == null || checkout.shippingInfo.getInt("error") != 0){
			checkout.uiHandler.sendEmptyMessage(4);
			checkout.uiHandler.sendEmptyMessage(1);
			return;
		}
		
		ArrayList<ShippingAddress> addresses = checkout.shippingInfo.getAddresses();
		// The address list is cleared first, so a repeated load does not duplicate entries.
		checkout.items.clear();
		
		for (ShippingAddress shippingAddress : addresses) {
			checkout.items.add(shippingAddress);
		}
		
		ShoppingCart result = checkout.controller.loadCart(null, checkout.currency);
		if (result == null) {
			checkout.uiHandler.sendEmptyMessage(4);
			checkout.uiHandler.sendEmptyMessage(1);
		} else if (result != null && result.getInt("error") != 0) {
			checkout.errorCode = result.getInt("error");
			checkout.errorMessage = result.getErrorMessage().toString();
			checkout.uiHandler.sendEmptyMessage(0);
		} else {
			// Reload the cart on success.
			checkout.checkoutResponse = result;
			// Refresh cart view
			checkout.cartHandler.sendEmptyMessage(36);
			checkout.uiHandler.sendEmptyMessage(4);
		}
		
		// Message 37 is posted whatever the cart outcome, including after a cart failure.
		checkout.cartHandler.sendEmptyMessage(37);
	}
	
}
