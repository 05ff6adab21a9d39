/*
 * Reloads the user's addresses and the cart for a CashpointCheckout in the background, rebuilding
 * items and picking the default country. Cart outcomes go to the activity handler: 4 then 1 when
 * there is no cart, 0 with errorCode and errorMessage on a cart error, and 815 plus 4 on success.
 */
package com.telbero.android.view;

import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShoppingCart;

import java.util.ArrayList;

final class CountryLoadThread extends Thread {

	private CashpointCheckout checkout;
	CountryLoadThread(CashpointCheckout cashpointCheckout) {
		super();
		checkout = cashpointCheckout; 
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		ShoppingCart cart;
		ArrayList<ShippingAddress> addresses;
		
		checkout.pendingData = checkout.connectionService.getUserSpiInfos(checkout.cacheDatabase);
		
		// The error field must be present and 0; a missing field is handled like having no
		// response at all.
		if (checkout.pendingData != null && checkout.pendingData.getString("error") != null && checkout.pendingData.getInt("error") == 0) {
			addresses = checkout.pendingData.getAddresses();
			checkout.items.clear();
			
			// The last default address sets countryId: a default third entry gives 2.
			for (ShippingAddress temp : addresses) {
				checkout.items.add(temp);
				
				if (temp.isDefault()) {
					checkout.pendingValue = temp.getString("country_id");
					checkout.countryId = checkout.items.size() - 1;
				}
			}
			
			cart = checkout.connectionService.getCart(null, checkout.currencySymbol);
			
			if (cart == null) {
				((TelberoActivity) checkout).handler.sendEmptyMessage(4);
				((TelberoActivity) checkout).handler.sendEmptyMessage(1);
			} else if (cart != null && cart.getInt("error") != 0) {
				checkout.errorCode = cart.getInt("error");
				checkout.errorMessage = cart.getErrorMessage().toString();
				((TelberoActivity) checkout).handler.sendEmptyMessage(0);
			} else {
				checkout.orderResponse = cart;
				checkout.handler.sendEmptyMessage(815);
				((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			}
			
			// Code 37 follows every cart outcome, as long as the addresses loaded.
			checkout.handler.sendEmptyMessage(37);
		} else {
			((TelberoActivity) checkout).handler.sendEmptyMessage(4);
			((TelberoActivity) checkout).handler.sendEmptyMessage(1);
		}
	}
}
