/*
 * Fetches the current page of shops for the intent's sectorID into searchResults on a background
 * thread. It sends message 0 to errorHandler only when the result is not null.
 */
package com.telbero.android.view;

/**
 * Laedt die Shops der Kategorie "sectorID".
 */
final class CategoryShopsLoadThread extends Thread {
	
	private ShopsByCategoryList list;

	CategoryShopsLoadThread(ShopsByCategoryList list) {
		super();
		this.list = list;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		list.searchResults = list.connectionService.getShopsByCategory2(list.self, list.currentPage,
				list.cacheDatabase, list.intentExtras.getString("sectorID"));
		if (list.searchResults != null) {
			list.errorHandler.sendEmptyMessage(0);
		}
	}
}
