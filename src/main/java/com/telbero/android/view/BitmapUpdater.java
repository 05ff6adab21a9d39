/*
 * Sets a bitmap on an image view when run, so the update can be queued as a Runnable on the view's
 * thread.
 */
package com.telbero.android.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapUpdater implements Runnable {
	private Bitmap bitmap;
	private ImageView imageView;
	BitmapUpdater(MarketplacesPage page, ImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	public final void run() {
		imageView.setImageBitmap(bitmap);
	}
}
