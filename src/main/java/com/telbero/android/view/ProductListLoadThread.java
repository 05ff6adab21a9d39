/*
 * Background thread that loads a product list's shop details and then its first product page. It
 * picks the shop from resources in a single-shop build or from shopNumber otherwise, sets the
 * header title from the shop or category, and reports the outcome through the handlers: 15 on
 * success, or 4 and 0 with errorMessage set on any failure.
 */
package com.telbero.android.view;

import com.telbero.android.app12535.R;

final class ProductListLoadThread extends Thread {

	private ProductList self;

	ProductListLoadThread(ProductList productList) {
		self = productList;
	}
	
	
	@Override	
	public final void run() {
		setPriority(getPriority() + 1);
		
		// A single-shop build uses the shop number from resources; otherwise a shop number of 0
		// loads no details and ends in the send-error path.
		if (self.getResources().getBoolean(R.bool.singleShop)) {
			self.shopItemsHolder = self.connectionService.getShopDetailsByShopNumber2(self.getResources().getInteger(R.integer.shopNumber) +  "", self.cacheDatabase);
		} else {
			
			if (self.shopNumber != 0) {				
				self.shopItemsHolder = self.connectionService.getShopDetailsByShopNumber2(self.shopNumber +  "", self.cacheDatabase);
				
				if (self.shopItemsHolder != null) {
					// The shop number from the response replaces the requested one.
					self.setShopNumber(Integer.parseInt(self.shopItemsHolder.getString("shop_number")));
				}
			}
			
		}
		
		if (self.shopItemsHolder != null) {

			// Category "0" takes its header title from the shop name; other categories take it
			// from the loaded category further down.
			if (self.categoryNumber.equals("0")) {
				self.headerTitle = self.shopItemsHolder.getString("name");
			}

			// The text "null" or an empty category number loads by productId; any other value
			// loads by category number.
			if (self.categoryNumber.toString().equals("null") || self.categoryNumber.toString().length() <= 0) {
				self.productData = self.connectionService.getShopCategories3(self.pageOffset, self, self.shopNumber, self.productId, self.sortType, self.cacheDatabase);
			} else {
				self.productData = self.connectionService.getShopCategoriesByNumber(self.pageOffset, self, self.shopNumber, self.categoryNumber.toString(), self.sortType, self.cacheDatabase);
			}

			if (self.productData != null) {
				
				// A nonzero error field sends 4, stores the server's error_message, and only then
				// sends 0, so errorMessage is set before message 0 is queued.
				if (self.productData.getInt("error") != 0) {
					((TelberoActivity) self).handler.sendEmptyMessage(4);
					self.errorMessage = self.productData.getString("error_message");			
					((TelberoActivity) self).handler.sendEmptyMessage(0);
				} else {
                    if (!self.categoryNumber.equals("0")) {
                        self.headerTitle = self.productData.getThisCategory().getString("name");
                    }
					// Success goes to the product list's own handler, not the activity handler.
					self.handler.sendEmptyMessage(15);
				}

			} else {
				((TelberoActivity) self).handler.sendEmptyMessage(4);
				// A missing response stores the generic send-error string instead.
				self.errorMessage = self.getString(R.string.sendefehler_aufgetreten);				
				((TelberoActivity) self).handler.sendEmptyMessage(0);
			}
			
		} else {
			((TelberoActivity) self).handler.sendEmptyMessage(4);
			self.errorMessage = self.getString(R.string.sendefehler_aufgetreten);				
			((TelberoActivity) self).handler.sendEmptyMessage(0);
		}

	}	
	
}
