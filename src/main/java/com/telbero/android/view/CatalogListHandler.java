/*
 * Fills a CatalogList's adapter from its catalogSource whenever any message arrives; Message.what
 * is never read. Data without an error is added, using only getHighlightedCatalogs in highlights
 * mode, and sets hasMore. A nonzero error shows error_message. A missing source, or a missing
 * adapter with no error, sends 1. Every branch sends message 4.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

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
		
		if (list.catalogSource != null && list.adapter != null
				&& list.catalogSource.getInt("error") == 0) {

			// valueOf throws IllegalArgumentException when listName matches no ShopListMode
			// constant.
			switch (ShopListMode.valueOf(list.listName)) {
			case highlights:
				list.adapter
						.addCatalogItems(list.catalogSource.getHighlightedCatalogs(), list.cacheDatabase);
				break;
			default:
				list.adapter
						.addCatalogItems(list.catalogSource, list.cacheDatabase);
				break;
			}
			list.setHasMore(true);
			list.handler.sendEmptyMessage(4);
		} else if (list.catalogSource != null && list.catalogSource.getInt("error") != 0) {
			list.handler.sendEmptyMessage(4);
			list.showErrorMessage(list.catalogSource.getString("error_message"));
		} else {
			list.handler.sendEmptyMessage(4);
			list.handler.sendEmptyMessage(1);
		}
	}

}
