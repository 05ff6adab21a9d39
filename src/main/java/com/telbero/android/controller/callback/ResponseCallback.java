package com.telbero.android.controller.callback;

import android.util.SparseArray;

import com.telbero.android.model.ShopItem;

/**
 * Receives the choices made in the option and attribute views of a product.
 */
public interface ResponseCallback {

	void handleEvent(ShopItem item);

	/**
	 * Receives the choices made so far, held in an int-keyed SparseArray.
	 */
	void handleResponse(SparseArray response, boolean complete);

	void handleMessage(String text, String key, String value);
}
