/*
 * A background thread that sends every cart item's id and quantity to the server in one
 * editCartItems call. It reads those values from the tag Bundles of the cart adapter's quantity
 * views, then acts on the JSON reply. A server error stores the message on the page and posts
 * handler messages 4 and 0. A successful reply rebuilds the page's ShoppingCart and posts 4 and
 * 36. No reply posts 4 and shows a no-connection error. Message 4 is also posted when a
 * JSONException is caught.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShoppingCart;

final class CartSyncThread extends Thread {
	private CartPage cartPage;

	CartSyncThread(CartPage cartPage) {
		super();
		this.cartPage = cartPage;
	}

	public final void run() {
		try {
			// Raises this thread's priority one step above its current value.
			setPriority(getPriority() + 1);
			Bundle theData;
			LinearLayout layoutItem = null;
			Map<String, Object> params = new HashMap<String, Object>();

			ArrayList<Map<String, String>> cart_items = new ArrayList<Map<String, String>>();

			for (Iterator<LinearLayout> iterator = cartPage.cartAdapter.quantityWrappers.iterator(); iterator.hasNext();) {
				layoutItem = iterator.next();
				theData = (Bundle) layoutItem.getTag();

				Map<String, String> cartItem = new HashMap<String, String>();

				cartItem.put("cart_item_id", theData.getString("id"));
				// The quantity is sent as a string, so 3 becomes "3".
				cartItem.put("quantity", "" + theData.getInt("quantity"));
				cart_items.add(cartItem);
			}

			params.put("cart_items", cart_items);

			// synchronize all items in cart
			JSONObject cartJSon = cartPage.connectionService.editCartItems(params);

			// error handling
			String errorInfo = "";

			// The reply counts as an error only when it has an "error" key whose value is not 0.
			if (cartJSon != null && cartJSon.has("error") && cartJSon.getInt("error") != 0) {
				errorInfo = cartJSon.getString("error_message");

				((TelberoActivity) cartPage).errorMessage = errorInfo;
				((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
				((TelberoActivity) cartPage).handler.sendEmptyMessage(0);
			} else if (cartJSon != null) {
				cartPage.cart = new ShoppingCart(cartJSon, cartPage.cacheDatabase, cartPage.connectionService, cartPage.currencyCode);
				if (cartPage.cart != null) {
					// The cart badge is updated only when the rebuilt cart's own error field is 0.
					int i = cartPage.cart.getInt("error");

					if (i == 0) {
						cartPage.updateCartBadge(cartPage.cart.getCartItemsById(), cartPage.cart.getString("amount_items"));
					}
				}

				((TelberoActivity) cartPage).handler.sendEmptyMessage(4);

				cartPage.handler.sendEmptyMessage(36);
			} else {
				((TelberoActivity) cartPage).handler.sendEmptyMessage(4);

				cartPage.showErrorMessage(cartPage.getString(R.string.noConnectionToServer) + " "
						+ cartPage.getString(R.string.pleasyTryAgainLater));
			}
		} catch (JSONException ex) {
			// A JSON parsing failure ends the thread after posting message 4.
			ex.getMessage();
			((TelberoActivity) cartPage).handler.sendEmptyMessage(4);
		}
	}
}
