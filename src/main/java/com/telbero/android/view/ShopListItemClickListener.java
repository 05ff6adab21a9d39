package com.telbero.android.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * ClickListener fuer die Elemente der Shoplist:
 * Abhaengig von der Liste wird Shop oder eine ShopsByCategoryList gestartet.
 * Drei Elemente: id, name und shop_number.
 */
final class ShopListItemClickListener implements AdapterView.OnItemClickListener {
	
	/** the shoplist */
	private ShopList shopList;
	
	ShopListItemClickListener(ShopList list) {
		this.shopList = list;
	}

	/**
	 * Null checks cover the adapter, its items and the item at position. A position outside items
	 * still throws.
	 */
	@Override
	public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		if ((shopList.adapter == null) || (shopList.adapter.items == null) ||
				(shopList.adapter.items.get(position) == null)) {
			return;
		}
		// keine Listen sondern einen Shop Starten
		if (shopList.currentListName.equals("alle")|| shopList.currentListName.equals("highlights")
				|| shopList.currentListName.equalsIgnoreCase("neu") || shopList.currentListName.equals("testshops")) {
			
			// In shop lists, "id" and "shop_number" must parse as ints, otherwise
			// NumberFormatException reaches the UI thread.
			int shopId = Integer.parseInt((String) ((Map) shopList.adapter.items.get(position)).get("id"));
			int shopNumber = Integer.parseInt((String) ((Map) shopList.adapter.items.get(position)).get("shop_number"));
		
			shopList.openShop(shopId, shopNumber);
		} 
    // sonst eine neue ShopsByCategoryList öffnen:
		else {
			// Any other list name, in practice "kategorien", opens the category's shop list
			// instead of a shop.
			final String sectorID = (String) ((Map) shopList.adapter.items.get(position)).get("id");
			final String catName = (String) ((Map) shopList.adapter.items.get(position)).get("name");
			shopList.currentIntent = new Intent(shopList, ShopsByCategoryList.class);
			shopList.currentIntent.putExtra("sectorID", (CharSequence) sectorID);
			shopList.currentIntent.putExtra("catName", catName);
			shopList.startActivityForResult(shopList.currentIntent, 0);
		}
	}

}
