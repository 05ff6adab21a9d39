/*
 * Fetches product details for one item code on a background thread and stores them in the dialog's
 * attributeRoot. On success it copies shop_item_number into marketplace and posts 15; otherwise it
 * sets errorMessage and posts 0.
 */
package com.telbero.android.view.dialog;

import com.telbero.android.app12535.R;

final class ShopItemLookupThread extends Thread {
	private ProductAttributesDialog lookup;
	private String itemCode;

	ShopItemLookupThread(final ProductAttributesDialog _lookup, final String _itemCode) {
		super();
		lookup	= _lookup;
		itemCode	= _itemCode;
	}
	
	public final void run() {
        setPriority(getPriority()+1);
	
		if (lookup.activity.connectionService != null && itemCode != null)
			lookup.attributeRoot = lookup.activity.connectionService.getProductDetails2(itemCode, lookup.activity.cacheDatabase);
		
		// With no connection service or a null code, attributeRoot keeps its earlier value. A
		// missing "error" field counts as success, the same as error 0.
		if (lookup.attributeRoot == null) {
			lookup.activity.errorMessage	= lookup.activity.getResources().getString(R.string.unknown_error);
			lookup.messageHandler.sendEmptyMessage(0);
		} else if (lookup.attributeRoot.getString("error") == null || lookup.attributeRoot.getInt("error") == 0) {
			lookup.marketplace	= lookup.attributeRoot.getString("shop_item_number");
			lookup.messageHandler.sendEmptyMessage(15);
		} else {
			lookup.activity.errorMessage	= lookup.attributeRoot.getString("error_message");
			lookup.messageHandler.sendEmptyMessage(0);
		}
	}
}
