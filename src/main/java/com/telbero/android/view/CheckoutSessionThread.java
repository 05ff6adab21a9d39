/*
 * Refreshes the shared favourites list in the background for a CartPage and posts message 89 once
 * a list arrives; nothing happens without a connection service.
 */
package com.telbero.android.view;

import com.telbero.android.model.FavouriteListResult;

// this class fetches a session in background and notifies the cart page
final class CheckoutSessionThread extends Thread {
	private CartPage ca;

	CheckoutSessionThread(final CartPage _ca) {
		super();
		ca = _ca;
	}

	public final void run() {
		setPriority(getPriority()+1);
		if (ca.connectionService != null && ca.getHasFavouriteList().equals("1") && (TelberoActivity.favouriteListResult == null || !ca.isLoggedIn())) {
			FavouriteListResult favourites = ca.connectionService.getFavoriteList2();
			// A null result leaves any cached list in place and sends no message.
			if (favourites != null) {
				TelberoActivity.setFavouriteList(favourites);
				ca.handler.sendEmptyMessage(89);
			}
		}
	}
}
