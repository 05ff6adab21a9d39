package com.telbero.android.view;

import android.view.View;

import java.util.HashMap;

/**
 * OnClick-Handler fuer die Warenkorb-Liste
 */
final class CartItemClickListener implements View.OnClickListener {

	/**
	 * Instance der CartPage
	 */
	private CartPage cartPage;

	/**
	 * Konstruktor der Klasse. Weist die uebergebene Instanz der warenkorb page zu, 
	 * um mit dem layout im referenzierten Zugriff zu sein
	 * 
	 * @param	cartPage
	 * 				Die Instanz der warenkorb page
	 */
	CartItemClickListener(final CartPage cartPage) {
		this.cartPage = cartPage;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(final View v) {
		// Clicks do nothing while the cart is in edit mode.
		if (!cartPage.editMode) {
			// Daten aus Tag auslesen (id, shop_item_number)
			@SuppressWarnings("unchecked")
			HashMap tempMap = (HashMap) v.getTag();
			String itemId = (String)tempMap.get("id");
			String shopItemNumber = (String)tempMap.get("shop_item_number");
			// Seite in Webview oeffnen
			if (shopItemNumber==null) {
				cartPage.openProductDetails(String.valueOf(cartPage.shopId), itemId, false);
			} else {
				cartPage.openProductDetailsWithNumber(String.valueOf(cartPage.shopId), itemId, shopItemNumber, false);
			}
		}
	}

}
