package com.telbero.android.view;

/**
 * Thread to load search results in a barcode page.
 * 
 * After loading has finished, this thread will initialize a call to updateResults().
 */
final class BarcodePageSearchThread extends Thread {

	private BarcodePage self;
	private long rangeStart;
	private long rangeEnd;
	
	public BarcodePageSearchThread(BarcodePage barcodePage, long start, long end) {
		super();
		self = barcodePage;
		rangeStart = start;
		rangeEnd = end;
	}
	
	@Override
	public final void run() {

		setPriority(getPriority() + 1);
		
		// A missing sort order defaults to price_asc, which also lets the check below pass.
		if (self.sortType == null) {
			self.sortType = "price_asc";
		}

		self.pageNumber = 0;

		if (self.connectionService != null && self.searchString != null && self.cacheDatabase != null && self.sortType != null) {
			if (self.isInShop()) {
				self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, self.getShopId(), self.cacheDatabase,
						rangeStart, rangeEnd, self.sortType, false);
			} else {
				// Shop id 0 is used when the search is not inside a shop.
				self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, 0, self.cacheDatabase, rangeStart, rangeEnd,
						self.sortType, false);
			}
			
			// -- set the new range values
			self.selectedMin = rangeStart;
			self.selectedMax = rangeEnd;
			
			self.handleSearchResult();
		} else {
			// If the client, barcode or session is missing, nothing is searched and only message 4
			// is sent.
			self.handler.sendEmptyMessage(4);
		}
		
	}
	
}
