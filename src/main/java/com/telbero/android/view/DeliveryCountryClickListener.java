/*
 * Handles a tap on an entry in the delivery country dialog, taking the new selection index from
 * the view's id and the country code from its tag.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.View.OnClickListener;

// --------------- hier wird das Land bzw. die verwendete Adresse geändert ---------------------------
final class DeliveryCountryClickListener implements OnClickListener {
	private CartPage cartPage;
	DeliveryCountryClickListener(CartPage _cartPage) { cartPage = _cartPage; }
	
	public final void onClick(View view) {
		cartPage.selectedIndex	= view.getId();
		
		cartPage.countryId	= (String) view.getTag();
		String message = "set new choosenDeliveryCountry: "+cartPage.countryId;
		
		// The dialog is dismissed and removed as id 45 before the address is applied, so it is
		// created afresh next time.
		cartPage.countryDialog.dismiss();
		cartPage.removeDialog(45);

		cartPage.isPlaygroundUsed();
		cartPage.selectShippingAddress(cartPage.selectedIndex);
		
		return;
	}
}
