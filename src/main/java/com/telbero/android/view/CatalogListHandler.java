package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Fills the catalog list once loading ends; the message type is ignored.
 */
final class CatalogListHandler extends Handler {
	private WeakReference<CatalogList> listRef;
	
	CatalogListHandler(final CatalogList theList) {
		listRef = new WeakReference<CatalogList>(theList);
	}
	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message message) {
		CatalogList list = listRef.get(); 
		if (list == null || list.isFinishing()) {
			return;
		}
		
		// Success requires source, adapter and error 0; an error with no adapter goes to the error
		// branch.
		if (list.catalogSource != null && list.adapter != null
				&& list.catalogSource.getInt("error") == 0) {

			// valueOf throws if listName is not an exact ShopListMode constant name.
			switch (ShopListMode.valueOf(list.listName)) {
			case highlights:
				list.adapter
						.setItems(list.catalogSource.getEntries(), list.shopNumber);
				break;
			default:
				list.adapter
						.setItems(list.catalogSource, list.shopNumber);
				break;
			}
			list.setHasMore(true);
			list.uiHandler.sendEmptyMessage(4);
		} else if (list.catalogSource != null && list.catalogSource.getInt("error") != 0) {
			list.uiHandler.sendEmptyMessage(4);
			list.showErrorMessage(list.catalogSource.getStringValue("error_message"));
		} else {
			list.uiHandler.sendEmptyMessage(4);
			list.uiHandler.sendEmptyMessage(1);
		}
	}

}
