/*
 * Loads the next page of a product list: it marks loading, advances pageOffset, sends 12 before
 * the request and 13 once productDataNext holds the new data.
 */
package com.telbero.android.view;

final class ProductListNextPageRunnable implements Runnable {

	private ProductList self;

	ProductListNextPageRunnable(ProductList productList) {
		self = productList;
	}
	
	@Override
	public final void run() {
		self.loadingMore = true;

		self.pageOffset += 1;

		self.handler.sendEmptyMessage(12);

		// As in the first load, the text "null" or an empty category switches to productId.
		if (!self.categoryNumber.toString().equals("null") && self.categoryNumber.toString().length() > 0) {
			self.productDataNext = self.connectionService.getShopCategoriesByNumber(self.pageOffset, self, self.shopNumber, self.categoryNumber.toString(), self.sortType, self.cacheDatabase);
		} else {
			self.productDataNext = self.connectionService.getShopCategories3(self.pageOffset, self, self.shopNumber, self.productId, self.sortType, self.cacheDatabase);
	    }

		if (self.productDataNext != null) {
			self.handler.sendEmptyMessage(13);
		} else {
			// On failure the offset and loading flag are rolled back, so the next attempt asks for
			// the same page again.
			self.pageOffset -= 1;
			self.loadingMore = false;
		}
	    
	 }
	
}
