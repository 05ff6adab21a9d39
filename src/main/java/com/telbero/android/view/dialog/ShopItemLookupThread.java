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
	
		// Without a model or an item code the lookup is skipped and any earlier attributeRoot is
		// checked instead.
		if (lookup.activity.model != null && itemCode != null)
			lookup.attributeRoot = lookup.activity.model.lookupItem(itemCode, lookup.activity.shopKey);
		
		if (lookup.attributeRoot == null) {
			lookup.activity.errorText	= lookup.activity.getResources().getString(R.string.unknown_error);
			lookup.messageHandler.sendEmptyMessage(0);
		} else if (lookup.attributeRoot.getString2("error") == null || lookup.attributeRoot.getInt("error") == 0) {
			lookup.marketplace	= lookup.attributeRoot.getString2("shop_item_number");
			lookup.messageHandler.sendEmptyMessage(15);
		} else {
			lookup.activity.errorText	= lookup.attributeRoot.getString2("error_message");
			lookup.messageHandler.sendEmptyMessage(0);
		}
	}
}
