package com.telbero.android.view;

// this class fetches a session in background and notifies the cart page
final class CheckoutSessionThread extends Thread {
	private CartPage ca;

	CheckoutSessionThread(final CartPage _ca) {
		super();
		ca = _ca;
	}

	public final void run() {
		setPriority(getPriority()+1);
		// The session is fetched only when the favourite-list flag is exactly "1" and there is no
		// current shop or no login; message 89 only when a session came back.
		if (ca.model != null && ca.getHasFavouriteList().equals("1") && (TelberoActivity.currentShop == null || !ca.isLoggedIn())) {
			String sessionJsonString	= ca.model.getSession();
			if (sessionJsonString != null) {
				ca.handler.sendEmptyMessage(89);
			}
		}
	}
}
