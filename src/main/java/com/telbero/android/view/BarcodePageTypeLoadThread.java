/*
 * Background thread that restarts a barcode-page search for a given type, clearing the price range
 * to -1 on both ends and asking for page 1, then notifies the barcode handler and reports a
 * connection error when the search returned nothing.
 */
package com.telbero.android.view;

import com.telbero.android.app12535.R;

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
		
		self.pageNumber = 0;
		self.selectedMin = -1;
		self.selectedMax = -1;

		if (self.isInShop()) {
			// In a shop, a nonzero type searches by shop id with the last flag false, while type 0
			// is passed as the id with the flag true.
			if (type != 0) {
				self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, self.getShopId(), self.cacheDatabase,
						-1, -1, self.sortType, false);
			} else {
				self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, type, self.cacheDatabase, -1, -1,
						self.sortType, true);
			}
		} else {
			// Outside a shop the id is 0 with the flag false for type 0, or the type itself with
			// the flag true.
			if (type == 0) {
				self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, 0, self.cacheDatabase, -1, -1,
						self.sortType, false);
			} else {
				self.searchResult = self.connectionService.searchItems(++self.pageNumber, self.searchString, type, self.cacheDatabase, -1, -1,
						self.sortType, true);
			}

		}

		// Message 15 is sent whatever the result; a null result then also shows the error text.
		self.barcodeHandler.sendEmptyMessage(15);

		if (self.searchResult == null) {
			self.showErrorMessage(self.getString(R.string.noConnectionToServer) + " " + self.getString(R.string.pleasyTryAgainLater));
		}
		
	}
	
}
