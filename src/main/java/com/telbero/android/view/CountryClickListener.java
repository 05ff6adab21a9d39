/*
 * Handles a tap on a country row: the view's id is taken as the address index and its tag as the
 * country id. The dialog is then closed and that address selected.
 */
package com.telbero.android.view;

import android.view.View;

final class CountryClickListener implements View.OnClickListener {
	
	private CashpointCheckout checkout;
	CountryClickListener(CashpointCheckout checkout) {
		this.checkout = checkout;
	}
	
	public final void onClick(View v) {
  		checkout.countryId = v.getId();
  		checkout.pendingValue = (String)v.getTag();
  		String message = "set new choosenDeliveryCountry: " + checkout.pendingValue;
  		checkout.countryDialog.dismiss();
  		// removeDialog drops dialog 45, so it is built anew the next time it is shown.
  		checkout.removeDialog(45);
  		checkout.selectShippingAddress(checkout.countryId);
	}
	
}
