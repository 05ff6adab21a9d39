/*
 * Handles a tap on a ShopsByCategoryList row by reading that position's shop id and shop number
 * and opening the shop. Without an adapter it only logs.
 */
package com.telbero.android.view;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * Oeffnet den Shop beim Klick auf ein Item. 
 */
final class CategoryShopClickListener implements AdapterView.OnItemClickListener{
	
	/** the ShopsByCategoryList */
	private ShopsByCategoryList list;
	
	CategoryShopClickListener(ShopsByCategoryList list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		if (list.adapter == null) {
			Log.e("ShopsByCategoryList", "listAdapter == null");
			return;
		}
		
		// The id comes from list.shops but the shop number from the adapter's items, so both must
		// hold the same entry at each position. Both values must be numeric strings, or parseInt
		// throws.
		int shopId = Integer.parseInt((String) ((Map) list.shops.get(position)).get("id"));
		int shopNumber = Integer.parseInt((String) ((Map) list.adapter.items.get(position)).get("shop_number"));
		
		list.openShop(shopId, shopNumber);
	}
}
