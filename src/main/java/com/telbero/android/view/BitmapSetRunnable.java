package com.telbero.android.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * This runnable sets a bitmap on a given image view.
 * 
 */
final class BitmapSetRunnable implements Runnable {
	/**
	 * The bitmap to be displayed
	 */
	private Bitmap bitmap;

	/**
	 * A reference to the image view that will show the bitmap
	 */
	private ImageView imageView;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *        A reference to the parent
	 * @param image
	 *        A reference to the image view that will show the bitmap
	 * @param source
	 *        A reference to the bitmap that is drawn into the image view
	 */
	BitmapSetRunnable(MainPageUnregistered parent, ImageView image, Bitmap source) {
		// The parent argument is not stored.
		imageView = image;
		bitmap = source;

	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Sets an ImageView, so it must run on the UI thread.
		imageView.setImageBitmap(bitmap);
	}
}
