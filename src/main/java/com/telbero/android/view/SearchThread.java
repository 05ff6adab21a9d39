package com.telbero.android.view;

import com.telbero.android.app12535.R;

/**
 * Background search; the progress and result messages go through the page handler because views
 * may only be touched on the UI thread.
 */
final class SearchThread extends Thread {

	private BarcodePage page;
	SearchThread(BarcodePage page) {
		super();
		this.page = page;
	}
	
	public final void run() {
		// Runs one step above the priority it inherited.
		this.setPriority(this.getPriority() + 1);
		page.searching = true;
		// 70 shows the progress view; 71 at the end hides it again.
		page.progressHandler.sendEmptyMessage(70);
		// A maxPrice of -1 means no price range is set, so -1, -1 is passed for min and max.
		if (page.searchType.equals("text")) {
			if (page.hasPriceFilter() && page.maxPrice == -1) {
				// pageNumber is incremented before each request, so the first search asks for page
				// 1 when it starts at 0.
				page.result = page.connectionService.searchItems(++page.pageNumber, page.searchString, page.getShopNumber(), page.shoppingCart, -1, -1, page.searchFilter, false);
			} else if (page.hasPriceFilter() && page.maxPrice != -1) {
				page.result = page.connectionService.searchItems(++page.pageNumber, page.searchString, page.getShopNumber(), page.shoppingCart, page.minPrice, page.maxPrice, page.searchFilter, false);
			} else {
				if (page.maxPrice == -1) {
					// Without a price filter the shop number goes as 0, not the page's shop
					// number.
					page.result = page.connectionService.searchItems(++page.pageNumber, page.searchString, 0, page.shoppingCart, -1, -1, page.searchFilter, false);
				} else {
					page.result = page.connectionService.searchItems(++page.pageNumber, page.searchString, 0, page.shoppingCart, page.minPrice, page.maxPrice, page.searchFilter, false);
				}
			}
		} else {
			// Barcode-Suche
			++page.pageNumber;
			page.result = page.connectionService.searchBarcode(page.barcode, page.shoppingCart);
		}
		
		// A null result means the request failed; message 22 is still sent afterwards.
		if (page.result == null) {
			page.showError(page.getString(R.string.noConnectionToServer) + " " + page.getString(R.string.pleasyTryAgainLater));
		}
		
		page.progressHandler.sendEmptyMessage(22);
		// searching is cleared before the progress view is hidden.
		page.searching = false;
		page.progressHandler.sendEmptyMessage(71);
	}
	
}
