/*
 * Loads one pager image on a background thread and hands the drawable to ImageReplaceTask on the
 * UI thread. That task gets this thread, so it can reach index, imageView and progressBar. With an
 * empty catalog title the image is loaded directly; otherwise a fallback endpoint is built from
 * the title and the URL.
 */
package com.telbero.android.view.dialog;

import android.widget.ProgressBar;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ImageHelper;
import com.telbero.android.view.BitmapStateDrawable;
import com.telbero.android.view.gallery.ImageViewTouchBase;

final class ImageLoadThread extends Thread {
	private CharSequence imageUrl;
	final int index;
	final ImageViewTouchBase imageView;
	final ProgressBar progressBar;
	final ImagePagerAdapter owner;

	ImageLoadThread(final ImagePagerAdapter _owner, final CharSequence _imageUrl, int _index, final ImageViewTouchBase _imageView, final ProgressBar _progressBar) {
		super();
		owner	= _owner;
		imageUrl	= _imageUrl;
		index	= _index;
		imageView	= _imageView;
		progressBar	= _progressBar;
	}

	public final void run() {
		String endpoint = "";
		
		if (! owner.catalogView.title.toString().equals("")) {
			// Example: title "t" and image URL "u" give the endpoint "t&image_url=u".
			endpoint = owner.catalogView.title.toString() + "&image_url=" + imageUrl;
		}

		BitmapStateDrawable bitmap = null;

		// load image in background (no fallback url available)
		if (owner.catalogView.title.toString().equals(""))
			bitmap = new BitmapStateDrawable(owner.catalogView.activity.getResources(), ImageHelper.getInstance().loadImageSized(
					owner.catalogView.activity.getTopActivity(), imageUrl.toString(), owner.catalogView.activity.cacheDatabase, R.drawable.no_item_image, 0, 0, true));
		else
			bitmap = new BitmapStateDrawable(owner.catalogView.activity.getResources(), ImageHelper.getInstance().loadImageWithFallback(
					owner.catalogView.activity.getTopActivity(), imageUrl.toString(), endpoint, owner.catalogView.activity.cacheDatabase, R.drawable.no_item_image, 0, 0,
					true));

		// display loaded image
		owner.catalogView.activity.runOnUiThread(new ImageReplaceTask(this, bitmap));
	}
}
