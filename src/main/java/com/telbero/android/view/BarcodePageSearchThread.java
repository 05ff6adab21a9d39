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
		if (self.sortOrder == null) {
			self.sortOrder = "price_asc";
		}

		self.setPageState(0);

		if (self.apiClient != null && self.barcode != null && self.sessionId != null && self.sortOrder != null) {
			if (self.isInShop()) {
				self.results = self.apiClient.search(self.context, self.barcode, self.getShopId(), self.sessionId,
						rangeStart, rangeEnd, self.sortOrder, false);
			} else {
				// Shop id 0 is used when the search is not inside a shop.
				self.results = self.apiClient.search(self.context, self.barcode, 0, self.sessionId, rangeStart, rangeEnd,
						self.sortOrder, false);
			}
			
			// -- set the new range values
			self.rangeStart = rangeStart;
			self.rangeEnd = rangeEnd;
			
			self.updateResults();
		} else {
			// If the client, barcode or session is missing, nothing is searched and only message 4
			// is sent.
			self.uiHandler.sendEmptyMessage(4);
		}
		
	}
	
}
