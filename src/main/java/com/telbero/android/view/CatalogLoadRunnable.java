package com.telbero.android.view;

/**
 * Loads the next catalog page; loading is set first so the scroll listener does not start a second
 * load.
 */
final class CatalogLoadRunnable implements Runnable {

	private CatalogList list;
	
	CatalogLoadRunnable(CatalogList list) {
		this.list = list;
	}
	public final void run() {
		list.loading = true;
		list.loadHandler.sendEmptyMessage(12);
		// The offset advances before the request, so a failed load still skips that page.
		list.pageOffset++;
		list.catalogSource = list.connectionService.getCatalogList2(list, list.pageOffset, list.cacheDatabase, list.shopNumber);
		
		if (list.catalogSource != null) {
			// Both messages are sent only on success; a failure clears loading and hides the footer.
			list.loadHandler.sendEmptyMessage(14);
			list.loadHandler.sendEmptyMessage(13);
			
		} else {
			list.loading = false;
			list.loadHandler.sendEmptyMessage(13);
		}
	}
	
}
