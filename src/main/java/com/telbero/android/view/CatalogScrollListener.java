/*
 * Starts list.loadMoreRunnable on a new thread once the last row is visible, as long as
 * list.hasMore is set and no load is running.
 */
package com.telbero.android.view;

import android.widget.AbsListView;

final class CatalogScrollListener implements AbsListView.OnScrollListener {

	private CatalogList list;
	CatalogScrollListener(CatalogList list) {
		this.list = list;
	}
	
	@Override
	public final synchronized void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (list.hasMore) {			
			// die Anzahl der bisher geladenen Items
			int loadedItems = firstVisibleItem + visibleItemCount;
						
			// wenn alle Produkte geladen werden, wird weitere geladen
			if ((loadedItems)  == (totalItemCount) && !list.loading) {
				// An empty list also satisfies 0 == 0, and this guard keeps it from starting a
				// load.
				if (loadedItems != 0) {
					// Set before the thread starts, so scroll callbacks that arrive in between
					// can't start a second load.
					list.loading = true;
					Thread thread = new Thread(null, list.loadMoreRunnable);
					thread.start();
				}
			}
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
