/*
 * Posts the shipping info as user_set_default_spi and, if the server accepts it, reloads the cart
 * for the CartPage. A nonzero error from either request stores its code and message on the page
 * and sends 0. A missing first reply sends 1, and a missing cart sends 4 then 1.
 */
package com.telbero.android.view;

import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.ShoppingCart;

import org.json.JSONException;
import org.json.JSONObject;

final class SetDefaultShippingThread extends Thread {

	private CartPage cartPage;
	private AttributeMap shippingInfo;

	SetDefaultShippingThread(CartPage cartPage, AttributeMap shippingInfo) {
		super();
		this.cartPage = cartPage;
		this.shippingInfo = shippingInfo;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		JSONObject updateInfo = this.cartPage.connectionService.sendData("user_set_default_spi", shippingInfo);
		if (updateInfo == null) {
			this.cartPage.handler.sendEmptyMessage(1);

		} else {
			try {
				if ((updateInfo != null) && (updateInfo.getInt("error") != 0)) {
					this.cartPage.errorCode = updateInfo.getInt("error");
					((TelberoActivity) this.cartPage).errorMessage = updateInfo.getString("error_message");
					this.cartPage.handler.sendEmptyMessage(0);
				} else if (updateInfo != null) {
					// Both calls come right before getCart, so they apply to the cart request that
					// follows.
					this.cartPage.connectionService.skipNextCache();
					this.cartPage.connectionService.setCacheDb(cartPage.cacheDatabase);
					ShoppingCart cart = this.cartPage.connectionService.getCart(null,cartPage.currencyCode);
					if (cart == null) {
						this.cartPage.handler.sendEmptyMessage(4);
						this.cartPage.handler.sendEmptyMessage(1);
					} else if (cart != null && cart.getInt("error") != 0) {
						this.cartPage.errorCode = cart.getInt("error");
						((TelberoActivity) this.cartPage).errorMessage = cart.getErrorMessage().toString();
						this.cartPage.handler.sendEmptyMessage(0);
					} else {
						// The new cart is assigned before message 38 is queued, so it is in place
						// when that message is sent.
						this.cartPage.cart = cart;
						this.cartPage.handler.sendEmptyMessage(38);
						this.cartPage.handler.sendEmptyMessage(4);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
