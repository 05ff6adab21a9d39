/*
 * Fetches the cart off the calling thread. When the cart comes back with "error" 0, it passes
 * getCartItemsById() and the amount_items string to updateCartBadge; a null cart or a nonzero
 * error sends message 1 to the activity handler.
 */
package com.telbero.android.view;

import com.telbero.android.model.ShoppingCart;

final class CartSummaryThread extends Thread {
	private TelberoActivity activity;
	
	CartSummaryThread(final TelberoActivity activity) {
		this.activity = activity;
	}
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		setPriority(getPriority() + 1);

		final ShoppingCart theCart = activity.connectionService.getCart(null, activity.getCurrencyId());
		if (theCart != null && theCart.getInt("error") == 0) {
			activity.updateCartBadge(theCart.getCartItemsById()
					, theCart.getString("amount_items"));
		} else {
			activity.handler.sendEmptyMessage(1);
		}
	}
}
