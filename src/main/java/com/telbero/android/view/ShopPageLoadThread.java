package com.telbero.android.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.telbero.android.controller.image.ImageLoader;

/**
 * This thread loads the shop data. If no data can be loaded for the shop ID, it looks up the shop
 * ID for the shop number and tries again.
 * 
 */
final class ShopPageLoadThread extends Thread {
	
	/**
	 * A reference to the parent {@link ShopPage}
	 */
	private ShopPage page;

	ShopPageLoadThread(ShopPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		// Runs one step above the creating thread's priority.
		setPriority(getPriority() + 1);
		// get shop number of the current activity
		int shopNumber = page.getShopNumber();
		// get the shop ID of the current activity
		int shopId = page.getShopId();

		// if analytics are enabled, track the shop ID (not the shop number!)

		if (page.isGoogleAnalyticsEnabled()) {
			PackageInfo packageInfo;
			try {
				packageInfo = page.getPackageManager().getPackageInfo(page.getPackageName(), 0);
				// The event records the shop ID with the app version code, or with 0 when the
				// package info cannot be read.
				EasyTracker.getTracker().trackEvent("Entered Shop with ID", shopId + "", "",
						(long) packageInfo.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				EasyTracker.getTracker().trackEvent("Entered Shop with ID", shopId + "", "", 0L);
			}

		} else
			getClass().getSimpleName();

		if (page.connectionService != null) {
			page.shopData = page.connectionService.getShopDetailsById(shopId + "", page.cacheDatabase);
		}
		// no data for the shop ID: look up the shop ID by the shop number and try again
		if (page.shopData == null && page.connectionService != null) {
			shopId = page.connectionService.getShopIdByNumber(shopNumber + "", page.cacheDatabase);
			page.setShopId(shopId);
			page.shopData = page.connectionService.getShopDetailsById(shopId + "", page.cacheDatabase);
		}
		// we have the shop data, continue loading the shop details
		if (page.shopData != null) {
			page.shopData.getString("name");
			// the shop's settings (country, delivery countries, features) hold while in this shop
			page.applyShopConfig(page.shopData);
			// The large header image URL is kept in searchQuery, which the header download below
			// reads.
			page.searchQuery = page.shopData.getString("image_url_large@2x");
			if (!page.isOffline()) {
				page.headerBitmap = ImageLoader.downloadBitmap(page.searchQuery);
				// check if the bitmap could be downloaded
				if (page.headerBitmap != null) {

					// Message 8912 is sent only when the header bitmap was downloaded.
					page.uiHandler.sendEmptyMessage(8912);
				}
			}

			// check if the start menu has an item scrollbar.
			if (page.shopData.startMenu != null && page.shopData.startMenu.element != null) {
				page.connectionService.skipNextCache();

				// Shop items are loaded for the first 20 entries, from 0, only when the shop's start
				// menu has an item scrollbar.
				page.shopInfo = page.connectionService.getRandomItems2(shopId, 0, 20);
				page.uiHandler.sendEmptyMessage(-1);
				page.uiHandler.sendEmptyMessage(4711);
			} else {
				page.uiHandler.sendEmptyMessage(-1);
				page.handler.sendEmptyMessage(4);
			}
		} else {
			// report that the shop data could not be loaded
			page.handler.sendEmptyMessage(4);
			// Message 4 goes out before errorMessage is set; message 0 follows after it.
			page.errorMessage = page.getString(com.telbero.android.app12535.R.string.shop_couldNotLoadShopdata);
			page.handler.sendEmptyMessage(0);
		}
	}
}
