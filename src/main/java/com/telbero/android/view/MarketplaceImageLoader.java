/*
 * Runs one ImageHelper.loadImageInto call on its own thread. It loads the image for the given text
 * into imageView, using the page and its cacheDatabase, passing R.drawable.no_item_image and two
 * zeros, and passing the page again as the last argument.
 */
package com.telbero.android.view;

import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ImageHelper;

final class MarketplaceImageLoader extends Thread {
	private MarketplacesPage page;
	private String text;
	private ImageView imageView;
	
	public MarketplaceImageLoader(MarketplacesPage page, String text, ImageView imageView) {
		this.page = page;
		this.text = text;
		this.imageView = imageView;
	}
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		final ImageHelper imageHelper = ImageHelper.getInstance();
		imageHelper.loadImageInto(page, text, page.cacheDatabase, R.drawable.no_item_image, 0, 0, imageView, page);
	}
	

}
