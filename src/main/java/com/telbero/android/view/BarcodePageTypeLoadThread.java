package com.telbero.android.view;

import com.telbero.android.app12535.R;

/**
 * Searches by type with no range limits; -1 is passed and stored as the range.
 */
final class BarcodePageTypeLoadThread extends Thread {

	private BarcodePage self;
	private int type;
	
	BarcodePageTypeLoadThread(BarcodePage barcodePage, int type) {
		super();
		self = barcodePage;
		this.type = type;
	}
	
	@Override
	public final void run() {

		setPriority(getPriority() + 1);
		
		self.setPageState(0);
		self.rangeStart = -1;
		self.rangeEnd = -1;

		if (self.isInShop()) {
			// Inside a shop, a non-zero type searches the shop with the last flag false, while
			// type 0 goes the other way with flag true.
			if (type != 0) {
				self.results = self.apiClient.search(self.context, self.barcode, self.getShopId(), self.sessionId,
						-1, -1, self.sortOrder, false);
			} else {
				self.results = self.apiClient.search(self.context, self.barcode, type, self.sessionId, -1, -1,
						self.sortOrder, true);
			}
		} else {
			if (type == 0) {
				self.results = self.apiClient.search(self.context, self.barcode, 0, self.sessionId, -1, -1,
						self.sortOrder, false);
			} else {
				self.results = self.apiClient.search(self.context, self.barcode, type, self.sessionId, -1, -1,
						self.sortOrder, true);
			}

		}

		// Message 15 is sent even when the search failed; the error is then shown as well.
		self.resultHandler.sendEmptyMessage(15);

		if (self.results == null) {
			self.showError(self.getString(R.string.noConnectionToServer) + " " + self.getString(R.string.pleasyTryAgainLater));
		}
		
	}
	
}
