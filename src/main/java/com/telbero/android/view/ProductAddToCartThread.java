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

/**
 * Background thread that builds the add-to-cart request from the page's fields, sends it through
 * apiClient and reports the result to the page's handlers.
 */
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
			String s = "1";
			// An empty quantity field sends "1".
			if (page.quantityField.getText() != null &&
				page.quantityField.getText().length() > 0)
				s = page.quantityField.getText().toString();
			map1.put("quantity", (new StringBuilder()).append("").append(s).toString());
			map1.put("shop_id", (new StringBuilder()).append("").append(page.shopId).toString());
			map1.put("item_id", page.productId);
			if (page.productVariants != null && page.productVariants.hasOptions()) {
				Set set = page.productVariants.getOptionNames();
				ArrayList arraylist1 = new ArrayList();
				String s1;
				// One value id per option name, in the set's iteration order.
				for (Iterator iterator = set.iterator(); iterator.hasNext(); arraylist1.add(page.productVariants.getOption(s1).getValueId()))
					s1 = (String)iterator.next();

				map1.put("options", arraylist1);
			}
			if (page.selectedProduct != null && page.selectedProduct.hasInputFields() && page.inputValues != null && page.inputValues.keySet() != null)
				map1.put("inputs", new ArrayList(page.inputValues.values()));
			arraylist.add(map1);
			map.put("items", arraylist);
		} catch (NullPointerException exception) {
			page.uiHandler.sendEmptyMessage(4);
			page.showErrorMessage(page.getString(R.string.product_error_while_adding_to_cart));
			return;
		}
		// A null response sends messages 4 and 1 instead.
		JSONObject jsonobject = page.apiClient.addToCart(map);
		if (jsonobject != null)
			try {
				if (jsonobject.getInt("error") != 0) {
					jsonobject.getString("error_message");
					page.errorMessage = jsonobject.getString("error_message");
					page.messageHandler.sendEmptyMessage(0);
				} else {
					try {
						// The quantity is parsed again. An empty or non-numeric field counts as 1.
						int i = Integer.parseInt(page.quantityField.getText().toString());
						page.updateCartCount(i);
					} catch (Exception exception1) {
						Log.w("ProductDetailsPage", (new StringBuilder()).append("Probleme bei der Warenkorb/Produktanzahl: ").append(exception1.getMessage()).toString());
						page.updateCartCount(1);
					}
					if (page.isGoogleAnalyticsEnabled())
						EasyTracker.getTracker().sendView("/productAddedToCart");
					else
						getClass().getSimpleName();
					page.messageHandler.sendEmptyMessage(19);
					if (page.openCartAfterAdding)
						page.startActivityForResult(new Intent(page.activityContext, com.telbero.android.view.CartPage.class), 0);
				}
			} catch (JSONException jsonexception) {
				jsonexception.printStackTrace();
			}
		else {
			page.uiHandler.sendEmptyMessage(4);
			page.uiHandler.sendEmptyMessage(1);
		}
	}
}
