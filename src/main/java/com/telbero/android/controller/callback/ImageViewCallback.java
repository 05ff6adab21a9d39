package com.telbero.android.controller.callback;

import android.widget.ImageView;

/**
 * Told by the ImageLoader when an image was set into a view, or the placeholder after a failed
 * load.
 */
public interface ImageViewCallback {

	/**
	 * Receives the view and the URL its image was requested for.
	 */
	void loadImage(ImageView imageView, String url);
}
