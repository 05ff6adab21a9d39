package com.telbero.android.view.tablet.account;

import android.os.Message;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShoppingCart;

/**
 * Thread to update the cart data.
 *
 */
final class CartUpdateThread extends Thread {
	/* Needed vars */
	private CartFragment controller;
	/**
	 * When true, the handler also shows the cart total container after the refresh.
	 */
	private boolean showProgress;

	/**
	 * Constructor.
	 * 
	 * @param controller The calling fragment.
	 * @param showProgressInRefresh Show a progress bar meanwhile.
	 */
	CartUpdateThread(final CartFragment controller, boolean showProgressInRefresh) {
		this.controller = controller;
		this.showProgress = showProgressInRefresh;
	}
	
	@Override
	public final void run() {
		// Each worker raises its own priority by one above the priority it inherited.
		this.setPriority(this.getPriority() + 1);
		
		/* retrieve updated cart data */
		ShoppingCart tempCart = this.controller.activity.connectionService.getCart(null, this.controller.title);
		
		/* show error in getting cart information */
		String error = "";
		// A null cart means the request failed, so an error is shown and the activity's loading
		// state is ended with message 4.
		if (tempCart != null) {
			
			if (this.controller.activity.getResources().getBoolean(R.bool.debugLogging)) {
				tempCart.toString();
			}
			
			if (tempCart != null) {
				error = tempCart.getString("error");
				
				// The cart is replaced only when the server's "error" field is "0"; otherwise the
				// old cart stays, but the refresh message is still sent.
				if (error != null && error.equalsIgnoreCase("0")) {
					
					/* switch carts */
					this.controller.cart = tempCart;
					this.controller.activity.updateCartBadge(this.controller.cart.getCartItemsById(), this.controller.cart.getString("amount_items"));
				}
			}
			/* show cart view */
			Message m = new Message();
			// Message 36 makes AccountHandler refresh the cart on the main thread, and arg1 set to
			// 1 also shows the total container.
			m.what = 36;
			m.arg1 = this.showProgress ? 1 : 0;
			this.controller.handler.sendMessage(m);
		} else {
			this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.noConnectionToServer) + this.controller.activity.getString(R.string.pleasyTryAgainLater));
			this.controller.activity.handler.sendEmptyMessage(4);
		}
	}
}
