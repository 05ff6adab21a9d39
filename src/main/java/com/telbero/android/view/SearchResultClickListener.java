/*
 * Opens product details for a tapped search result. The product is read from the adapter list at
 * the tapped position minus one. An item with a parent uses its shop_item_number when it has one.
 */
package com.telbero.android.view;

import android.view.View;
import android.widget.AdapterView;

import com.telbero.android.model.AttributeMap;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {

	private BarcodePage page;
	SearchResultClickListener(BarcodePage page) {
		this.page = page;
	}
	
	public final void onItemClick(AdapterView parent, View v, int position, long id) {
		// Position 0 is not a product and is ignored; position 3 reads product 2.
		int actualPosition = position - 1;

		if (actualPosition < 0) {
			return;
		}
		if (page.adapter == null || page.adapter.products == null) {
			return;
		}
		
		String shop_id = ((AttributeMap) page.adapter.products.get(actualPosition)).getString("shop_id");
		String item_id = ((AttributeMap) page.adapter.products.get(actualPosition)).getString("id");
		String parent_id = ((AttributeMap) page.adapter.products.get(actualPosition)).getString("parent_id");
		String shop_item_number = null;
		
		// A parent_id holding the text "null" counts as absent.
		if (parent_id != null && !parent_id.toString().equals("null") && parent_id.toString().length() > 0) {
			shop_item_number = ((AttributeMap) page.adapter.products.get(actualPosition)).getString("shop_item_number");
		}
		
		// With no parent, or with an empty number, details open by shop id and item id only.
		if (shop_item_number == null || shop_item_number.toString().equals("")) {
			page.openProductDetails(shop_id, item_id, false);
		} else {
			page.openProductDetailsWithNumber(shop_id, item_id, shop_item_number, false);
		}
	}
	
}
