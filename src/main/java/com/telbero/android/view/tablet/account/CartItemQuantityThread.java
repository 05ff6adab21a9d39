/*
 * Sends one cart item's new quantity to the server on a background thread, then stores the
 * returned cart on the fragment and asks its handler to redraw. The item id and quantity come
 * through a chain of view tags. On a server error or no response, it shows an error message.
 */
package com.telbero.android.view.tablet.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShoppingCart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread to update a cart item quantity.
 *
 */
final class CartItemQuantityThread extends Thread {
	/* Needed vars */
	private CartFragment controller;
	/**
	 * The view's tag must be the quantity TextView, and that view's tag must be a Bundle holding
	 * the item "id".
	 */
	private View view;

	/**
	 * Constructor.
	 * 
	 * @param controller The calling fragment.
	 * @param view The view whose tag holds the quantity text view.
	 */
	CartItemQuantityThread(final CartFragment controller, View view) {
		this.controller = controller;
		this.view = view;
	}
	
	@Override
	public final void run() {
		try {
			// Runs one step above the priority of the thread that created it.
			this.setPriority(this.getPriority() + 1);
			Map<String, Object> multiplePostParameters = new HashMap<String, Object>();
			List<Map<String, String>> multiplePostArray = new ArrayList<Map<String, String>>();
			final TextView quantityView = (TextView) this.view.getTag();
			final Bundle data = (Bundle) quantityView.getTag();
			Map<String, String> postHashMap = new HashMap<String, String>();
			// For id "17" and text "3", the request body is
			// {"cart_items":[{"cart_item_id":"17","quantity":"3"}]}.
			postHashMap.put("cart_item_id", data.getString("id"));
			postHashMap.put("quantity", "" + quantityView.getText());
			multiplePostArray.add(postHashMap);
			multiplePostParameters.put("cart_items", multiplePostArray);
			final JSONObject result = this.controller.activity.connectionService.editCartItems(multiplePostParameters);

			// A result with no "error" key counts as success.
			if (result != null && result.has("error") && result.getInt("error") != 0) {
				this.controller.activity.showErrorMessage(result.getString("error_message"));
			} else if (result != null) {
				// The reply replaces the fragment's cart object rather than patching it.
				this.controller.cart = new ShoppingCart(result,
						this.controller.activity.cacheDatabase, this.controller.activity.connectionService, controller.title);
				// The cart badge is updated only when the new cart's own "error" is 0.
				if (this.controller.cart != null && this.controller.cart.getInt("error") == 0) {
					this.controller.activity.updateCartBadge(this.controller.cart.getCartItemsById(), this.controller.cart.getString("amount_items"));
				}
				// In AccountHandler, message 36 ends loading and refreshes the cart view.
				this.controller.handler.sendEmptyMessage(36);
			} else {
				this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.noConnectionToServer) + this.controller.activity.getString(R.string.pleasyTryAgainLater));
			}
		} catch (JSONException e) {
			// A JSON error ends the run with no message and no refresh.
			e.getMessage();
		}
	}
}
