package com.telbero.android.view;

/**
 * Deletes the cached pictures and product data off the UI thread.
 */
final class ImageCacheDeleter extends Thread {

	private TelberoActivity activity;

	ImageCacheDeleter(TelberoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Runs on this thread, keeping the database clearing off the UI thread.
		this.activity.cacheDatabase.clearAll();
	}
}
