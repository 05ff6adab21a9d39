/*
 * Copies a loaded bitmap from an ImageLoadThread into that loader's image view, swaps the progress
 * bar for the image, and updates the owning zoom dialog's scale.
 */
package com.telbero.android.view.dialog;

import android.view.View;

import com.telbero.android.view.BitmapStateDrawable;

/**
 * Task, der auf dem UI-Thread laeuft, und das geladene Bild auf den Screen uebertraegt.
 * 
 */
final class ImageReplaceTask implements Runnable {
	private ImageLoadThread loader;
	private BitmapStateDrawable imageProvider;
	
	ImageReplaceTask(final ImageLoadThread parent, BitmapStateDrawable image) {
		loader = parent;
		imageProvider = image;
	}
	
	@Override
	public final void run() {
		String msg = "Ersetze Bild an Position: " + loader.index;
		loader.imageView.setImageBitmap(imageProvider.getBitmap());
		loader.progressBar.setVisibility(View.GONE);
		loader.imageView.setVisibility(View.VISIBLE);
		// The view width divided by 1024, e.g. 768 px gives 0.75.
		loader.owner.catalogView.zoomScale = loader.imageView.getWidth() / 1024.0f;
	}
}
