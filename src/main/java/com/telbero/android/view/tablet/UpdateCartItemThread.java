/*
 * Sends a new quantity for one cart item and applies the reply. The item is found through view
 * tags: the clicked view's tag is the quantity TextView, and that TextView's tag is a Bundle
 * holding the item id under "id". On success the reply becomes the checkout's new ShoppingCart,
 * the cart badge is updated, and message 36 is posted.
 */
package com.telbero.android.view.tablet;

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

final class UpdateCartItemThread extends Thread {
	
	private TabletCashpointCheckout checkout;
	private View view;
	
	UpdateCartItemThread(TabletCashpointCheckout checkout, View view) {
		this.checkout = checkout;
		this.view = view;
	}
	
	@Override
	public final void run() {
		try {
			setPriority(getPriority()+1);
			// Update cart item with given quantity.
			
			Map<String, Object> params = new HashMap<String, Object>();
			List<Map<String, String>> cart_items = new ArrayList<Map<String, String>>();
			
			TextView productQuantity = (TextView) view.getTag();
			Bundle itemData = (Bundle) productQuantity.getTag();
			Map<String, String> item = new HashMap<String, String>();
			// The request body takes the form {"cart_items": [{"cart_item_id": id, "quantity":
			// text}]}, with a one-element list.
			item.put("cart_item_id", itemData.getString("id") );
			// The quantity is sent as the field's raw text, for example "3", and is never parsed
			// or checked here.
			item.put("quantity", productQuantity.getText() + "");
			cart_items.add(item);
			params.put("cart_items", cart_items);
			
			JSONObject result = checkout.connectionService.editCartItems(params);
						
			// Only a reply whose error field exists and is non-zero is treated as an error. A
			// reply without that field counts as success.
			if (result != null && result.has("error") && result.getInt("error") != 0) {
				checkout.showErrorMessage(result.getString("error_message"));
			} else if (result != null) {
				// The cart is built anew from the reply, and the badge is then updated from that
				// new cart's items and amount.
				checkout.checkoutResponse = new ShoppingCart(result, checkout.cacheDatabase, checkout.connectionService, checkout.currency);
				checkout.updateCartBadge(checkout.checkoutResponse.getCartItemsById(), checkout.checkoutResponse.getString("amount_items"));
				checkout.handler.sendEmptyMessage(36);
			} else {
				checkout.showErrorMessage(checkout.getString(R.string.noConnectionToServer)+ checkout.getString(R.string.pleasyTryAgainLater));
			}
			
		} catch (JSONException jsonException) {
			jsonException.getMessage();
		}
	}
}
