package com.telbero.android.controller.callback;

import android.widget.ImageView;

/**
 * Told by the gallery flip when a view shows the next or previous image.
 */
public interface ImageLoadCallback {

	/**
	 * Receives the view that is about to show another image.
	 */
	void clearImage(ImageView imageView);

	void onRetry();
}
