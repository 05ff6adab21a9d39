/*
 * Builds a review from the object nested under the ShopItemReview key, copying each of its fields
 * as a string; input without that nested object leaves the model empty.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a shop_item_review.
 */
public final class ShopItemReview extends JsonModel {

	public ShopItemReview(final JSONObject json) {
		super();

		try {
			if (json.has("ShopItemReview") && json.get("ShopItemReview") instanceof JSONObject) {

				JSONObject itemReview = json.getJSONObject("ShopItemReview");
				Iterator it = itemReview.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					values.put(key, itemReview.getString(key));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
