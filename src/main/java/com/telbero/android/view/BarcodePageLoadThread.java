package com.telbero.android.view;

/**
 * Repeats the search with the page's stored range and sort order.
 */
final class BarcodePageLoadThread extends Thread {

	private BarcodePage self;
		
	BarcodePageLoadThread(BarcodePage barcodePage) {
		super();
		self = barcodePage;
	}
	
	@Override
	public final void run() {
		
		self.setPageState(0);
		
		if (self.isInShop()) {
			self.results = self.apiClient.search(self.context, self.barcode, self.getShopId(), self.sessionId,
					self.rangeStart, self.rangeEnd, self.sortOrder, false);
		} else {
			self.results = self.apiClient.search(self.context, self.barcode, 0, self.sessionId, self.rangeStart, self.rangeEnd,
					self.sortOrder, false);
		}
		
		self.updateResults();
		
	}
	
}
