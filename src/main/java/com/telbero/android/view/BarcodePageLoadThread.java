/*
 * Background thread that reloads the first page of barcode-page search results, using the page's
 * current search string, price range and sort order, and then hands the result to the page.
 */
package com.telbero.android.view;

final class BarcodePageLoadThread extends Thread {

	private BarcodePage self;
		
	BarcodePageLoadThread(BarcodePage barcodePage) {
		super();
		self = barcodePage;
	}
	
	@Override
	public final void run() {
		
		// The counter is reset to 0 and pre-incremented in the call, so page 1 is always
		// requested; outside a shop the shop id 0 is passed.
		self.pageNumber = 0;
		
		if (self.isInShop()) {
			self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, self.getShopId(), self.cacheDatabase,
					self.selectedMin, self.selectedMax, self.sortType, false);
		} else {
			self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, 0, self.cacheDatabase, self.selectedMin, self.selectedMax,
					self.sortType, false);
		}
		
		self.handleSearchResult();
		
	}
	
}
