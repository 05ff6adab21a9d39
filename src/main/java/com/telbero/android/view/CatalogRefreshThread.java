/*
 * Reloads the catalog page at the current pageOffset in the background and sends scrollHandler 0
 * on success. A null result is stored in catalogSource and no message is sent.
 */
package com.telbero.android.view;

final class CatalogRefreshThread extends Thread {

	private CatalogList list;
	
	CatalogRefreshThread(CatalogList list) {
		super();
		this.list = list;
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		list.catalogSource = list.connectionService.getCatalogList2(list, list.pageOffset, list.cacheDatabase, list.shopNumber);
		if (list.catalogSource != null) {
			list.scrollHandler.sendEmptyMessage(0);
		}
	}
	
}
