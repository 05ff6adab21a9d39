/*
 * Fetches the catalog page at list.pageOffset off the UI thread and stores it in catalogSource. It
 * sends scrollHandler 0 on success, or sends handler 4 and then 1 when the result is null.
 */
package com.telbero.android.view;

final class CatalogLoadThread extends Thread {

	private CatalogList list;
	CatalogLoadThread(CatalogList list) {
		super();
		this.list = list;
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		list.catalogSource = list.connectionService.getCatalogList2(list, list.pageOffset, list.cacheDatabase, list.shopNumber);
		
		if (list.catalogSource != null) {
			list.scrollHandler.sendEmptyMessage(0);
		} else {
			list.handler.sendEmptyMessage(4);
			list.handler.sendEmptyMessage(1);
		}
	}
	
}
