/*
 * Runs off the UI thread to fetch a shop item's video info for a ProductDetailsPage, storing the
 * result in page.productInfo. It then signals the page's mMessageHandler: 80 after loading the
 * thumbnail bitmap, or 81 when there is an error or no video.
 */
package com.telbero.android.view;

import com.telbero.android.controller.PriceUtils;

final class ShopItemVideoThread extends Thread {

	private ProductDetailsPage page;

	private CharSequence shopItemId;

	ShopItemVideoThread(ProductDetailsPage page, CharSequence shopItemId) {
		this.page = page;
		this.shopItemId = shopItemId;
	}

	@Override
	public final void run() {
		setPriority(getPriority() + 1);

		// Returns without sending any message when there is no connection service or it is
		// offline.
		if ((page.connectionService == null) || (page.connectionService.isOffline())) {
			return;
		}

        String message = "loadShopItemVideo with shop_item_id: " + shopItemId;

		page.productInfo = page.connectionService.getShopItemVideo(shopItemId);

		if ((page.productInfo == null) || page.productInfo.isError()) {
			page.mMessageHandler.sendEmptyMessage(81);
		} else {
			// Both URLs must be present and non-empty; otherwise the page gets message 81.
			if (page.productInfo.hasKey("video_url") && page.productInfo.getString("video_url").length() > 0 &&
				page.productInfo.hasKey("thumbnail_url") && page.productInfo.getString("thumbnail_url").length() > 0) {

				page.thumbnailBitmap = PriceUtils.loadBitmapFromUrl(page.productInfo.getString("thumbnail_url"));
				page.mMessageHandler.sendEmptyMessage(80);
			} else {
				page.mMessageHandler.sendEmptyMessage(81);
			}
		}
	}
}
