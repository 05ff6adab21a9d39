/*
 * Adds one product to the cart on a background thread and reports the outcome through the page's
 * handlers. It reads the quantity, shop id, product id, variant option names and input values from
 * the page, builds a map whose "items" list holds one item map, and passes it to addCartItems. On
 * success it adds the quantity to the page's cart count, may send an analytics view, sends message
 * 19 and, for a direct order, opens the cart page. Errors and a null response send handler
 * messages instead.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.telbero.android.app12535.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductAddToCartThread extends Thread {
	private ProductDetailsPage page;

	ProductAddToCartThread(ProductDetailsPage productdetailspage) {
		super();
		page = productdetailspage;
	}

	@Override
    public final void run() {
		setPriority(getPriority() + 1);

		Map map = new HashMap();
		ArrayList arraylist = new ArrayList();
		Map map1 = new HashMap();
		try {
			// The quantity defaults to "1" when the field's text is null or empty.
			String s = "1";
			if (page.quantityField.getText() != null &&
				page.quantityField.getText().length() > 0)
				s = page.quantityField.getText().toString();
			// Appending to "" turns the value into a string, so a shopId of 42 is sent as "42".
			map1.put("quantity", (new StringBuilder()).append("").append(s).toString());
			map1.put("shop_id", (new StringBuilder()).append("").append(page.shopId).toString());
			map1.put("item_id", page.productId);
			if (page.productVariants != null && page.productVariants.hasOptions()) {
				Set set = page.productVariants.getOptionIds();
				ArrayList arraylist1 = new ArrayList();
				String s1;
				// Collects the name of each option id in the set's iteration order; a null option
				// here throws the NullPointerException caught below.
				for (Iterator iterator = set.iterator(); iterator.hasNext(); arraylist1.add(page.productVariants.getOption(s1).getName()))
					s1 = (String)iterator.next();

				map1.put("options", arraylist1);
			}
			// Only the input values are sent, as a list, and their keys are dropped.
			if (page.selectedItem != null && page.selectedItem.hasInputFields() && page.inputValues != null && page.inputValues.keySet() != null)
				map1.put("inputs", new ArrayList(page.inputValues.values()));
			arraylist.add(map1);
			map.put("items", arraylist);
		} catch (NullPointerException exception) {
			// A null anywhere while building the request sends message 4, shows an error and
			// returns before any request is made.
			page.handler.sendEmptyMessage(4);
			page.showErrorMessage(page.getString(R.string.product_error_while_adding_to_cart));
			return;
		}
		JSONObject jsonobject = page.connectionService.addCartItems(map);
		if (jsonobject != null)
			try {
				// A nonzero "error" stores the server's message on the page and sends message 0.
				if (jsonobject.getInt("error") != 0) {
					jsonobject.getString("error_message");
					page.errorMessage = jsonobject.getString("error_message");
					page.handler.sendEmptyMessage(0);
				} else {
					try {
						// The count is parsed again from the field, so text such as "abc" (sent as
						// "abc") or an empty field (sent as "1") falls back to a count of 1.
						int i = Integer.parseInt(page.quantityField.getText().toString());
						page.addToCartCount(i);
					} catch (Exception exception1) {
						Log.w("ProductDetailsPage", (new StringBuilder()).append("Probleme bei der Warenkorb/Produktanzahl: ").append(exception1.getMessage()).toString());
						page.addToCartCount(1);
					}
					if (page.isGoogleAnalyticsEnabled())
						EasyTracker.getTracker().sendView("/productAddedToCart");
					else
						getClass().getSimpleName();
					page.mMessageHandler.sendEmptyMessage(19);
					if (page.directOrder)
						page.startActivityForResult(new Intent(page.baseContext, com.telbero.android.view.CartPage.class), 0);
				}
			} catch (JSONException jsonexception) {
				// A missing "error" or "error_message" key only prints the stack trace and sends
				// no handler message.
				jsonexception.printStackTrace();
			}
		else {
			// A null response sends message 4 and then message 1.
			page.handler.sendEmptyMessage(4);
			page.handler.sendEmptyMessage(1);
		}
	}
}
