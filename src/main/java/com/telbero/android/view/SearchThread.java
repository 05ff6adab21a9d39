/*
 * Fetches the next page of search results off the UI thread into page.searchResult. loadingMore
 * and messages 70 and 71 bracket the request, and message 22 makes the handler append the results.
 */
package com.telbero.android.view;

import com.telbero.android.app12535.R;

final class SearchThread extends Thread {

	private BarcodePage page;
	SearchThread(BarcodePage page) {
		super();
		this.page = page;
	}
	
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		page.loadingMore = true;
		page.barcodeHandler.sendEmptyMessage(70);
		if (page.searchType.equals("text")) {
			// Inside a shop its number is passed, and outside a shop 0 is passed. maxPrice -1
			// sends -1, -1 for no range. pageNumber is pre-incremented, so 2 requests page 3.
			if (page.isInShop() && page.maxPrice == -1) {
				page.searchResult = page.connectionService.searchItems(++page.pageNumber, page.searchString, page.getShopNumber(), page.cacheDatabase, -1, -1, page.sortType, false);
			} else if (page.isInShop() && page.maxPrice != -1) {
				page.searchResult = page.connectionService.searchItems(++page.pageNumber, page.searchString, page.getShopNumber(), page.cacheDatabase, page.minPrice, page.maxPrice, page.sortType, false);
			} else {
				if (page.maxPrice == -1) {
					page.searchResult = page.connectionService.searchItems(++page.pageNumber, page.searchString, 0, page.cacheDatabase, -1, -1, page.sortType, false);
				} else {
					page.searchResult = page.connectionService.searchItems(++page.pageNumber, page.searchString, 0, page.cacheDatabase, page.minPrice, page.maxPrice, page.sortType, false);
				}
			}
		} else {
			// Barcode-Suche
			++page.pageNumber;
			// Barcode searches also advance pageNumber but do not pass it to the request.
			page.searchResult = page.connectionService.searchBarcode(page.scannedCode, page.cacheDatabase);
		}
		
		// A null result shows the no-connection error, and message 22 is still sent.
		if (page.searchResult == null) {
			page.showErrorMessage(page.getString(R.string.noConnectionToServer) + " " + page.getString(R.string.pleasyTryAgainLater));
		}
		
		page.barcodeHandler.sendEmptyMessage(22);
		page.loadingMore = false;
		page.barcodeHandler.sendEmptyMessage(71);
	}
	
}
