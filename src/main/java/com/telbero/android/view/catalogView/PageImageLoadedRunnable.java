package com.telbero.android.view.catalogView;

import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.StopWatch;

/**
 * Runs on the UI thread once a page image is shown: lays out the page's markers, and posts itself
 * again while the view has no size yet, for at most five seconds.
 */
final class PageImageLoadedRunnable implements Runnable {

	private final CatalogPagerAdapter adapter;
	private final ImageView imageView;
	private final StopWatch stopWatch;

	PageImageLoadedRunnable(CatalogPagerAdapter adapter, ImageView imageView, StopWatch stopWatch) {
		this.adapter = adapter;
		this.imageView = imageView;
		this.stopWatch = stopWatch;
	}

	@Override
	public final void run() {
		Object position = imageView.getTag(R.id.position);
		stopWatch.stop();
		// Retries while the markers are not laid out, an image is set and the view still has no
		// width. A non-Integer tag, a missing image or 5000 ms elapsed stop it.
		if (position instanceof Integer && !adapter.layoutMarkers((Integer) position)
				&& imageView.getDrawable() != null && imageView.getWidth() == 0
				&& stopWatch.getElapsedTime() < 5000L) {
			// Tries again every 50 ms, which is about 100 attempts within the limit.
			imageView.postDelayed(this, 50L);
		}
	}
}
