package com.telbero.android.view;

import android.util.Log;

import com.telbero.android.app12535.R;

/**
 * loads shop-data and obtains contentTexts
 */
final class ShopTermsLoader extends Thread {
	private ShopTermsPage page;
	
	ShopTermsLoader(ShopTermsPage page) {
		this.page = page;
	}
	
	public final void run() {
		
		setPriority(getPriority() + 1);

		// Shop id 0 means unset; nothing is loaded and only the loading message is closed.
		if (page.getShopId() != 0) {
			page.shopData = page.connectionService.getShopDetailsById(page.getShopId() + "", page.cacheDatabase);
			
			// If loading fails the loading message is closed and the error shown.
			if (page.shopData != null) {
				page.pendingText = page.shopData.getString("image_url_large@2x");
				page.contentTexts = page.connectionService.getShopContentTexts2(page.getShopId() + "", page.cacheDatabase);
				page.termsHandler.sendEmptyMessage(15);
			} else {
				page.handler.sendEmptyMessage(4);
				page.showErrorMessage(page.getString(R.string.noConnectionToServer) + " " + page.getString(R.string.pleasyTryAgainLater));
			}

		} else {
			Log.e("ShopTermsPage", "Kann Shop-Daten nicht laden, shopID nicht gesetzt!");
			page.handler.sendEmptyMessage(4);
		}

	}
}
