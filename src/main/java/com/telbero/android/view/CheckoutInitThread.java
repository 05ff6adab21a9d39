/*
 * Loads what a CashpointCheckout needs off the UI thread: the terms, the current cart, and, for a
 * logged-in user, the saved addresses. pendingValue takes the default address's country, or the
 * locale's country when no address data is loaded.
 */
package com.telbero.android.view;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShoppingCart;

import java.util.ArrayList;
import java.util.Locale;

final class CheckoutInitThread extends Thread {

	private CashpointCheckout checkout;
	
	CheckoutInitThread(CashpointCheckout checkout) { 
		super();
		this.checkout = checkout;
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		checkout.termsData = checkout.connectionService.getPlatformImprint2(checkout.cacheDatabase);
		
		ShoppingCart cart = checkout.connectionService.getCart(null, checkout.currencySymbol);
		if (cart != null) {
			if (checkout.getResources().getBoolean(R.bool.debugLogging)) { cart.toString(); }
			// Only a cart with error 0 replaces orderResponse; a cart that reports an error keeps
			// the previous one.
			if (cart.getInt("error") == 0) {
				checkout.orderResponse = cart;
				checkout.orderResponse.toString();
			}
		} else {
			((TelberoActivity) checkout).handler.sendEmptyMessage(1);
		}

		// Code 815 is sent whether or not the cart loaded.
		checkout.handler.sendEmptyMessage(815);
		
		ArrayList<ShippingAddress> addresses;
		
		if (TelberoActivity.loggedIn) {
			checkout.pendingData = checkout.connectionService.getUserSpiInfos(checkout.cacheDatabase);
		
			if (checkout.pendingData != null) {
				addresses = checkout.pendingData.getAddresses();
				checkout.items.clear();
				
				for (ShippingAddress temp : addresses) {
					checkout.items.add(temp);
					
					// countryId is the default address's index in items; if several addresses are
					// default, the last one wins.
					if (temp.isDefault()) {
						checkout.pendingValue = temp.getString("country_id");
						checkout.countryId = checkout.items.size() - 1;
					}
				}

				// Code 37 is sent only when the addresses loaded.
				checkout.handler.sendEmptyMessage(37);
			} else {
				checkout.pendingValue = Locale.getDefault().getCountry();
			}
		} else {
			checkout.pendingValue = Locale.getDefault().getCountry();
		}
	}
	
}
