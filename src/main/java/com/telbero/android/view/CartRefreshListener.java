/*
 * Click listener that asks its CartPage to refresh the cart whenever the view is tapped.
 */
package com.telbero.android.view;

import android.view.View;

final class CartRefreshListener implements View.OnClickListener {
	private CartPage cartPage;

	CartRefreshListener(CartPage cartPage) {
		this.cartPage = cartPage;
	}

	public final void onClick(View v) {
		cartPage.refreshCart();
	}
}
