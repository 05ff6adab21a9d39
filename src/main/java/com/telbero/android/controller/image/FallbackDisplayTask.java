package com.telbero.android.controller.image;

/**
 * Runs on the UI thread and shows the placeholder in the view of a request that got no image.
 */
final class FallbackDisplayTask implements Runnable {

	private final ImageLoaderThread thread;

	FallbackDisplayTask(ImageLoaderThread thread) {
		this.thread = thread;
	}

	public final void run() {
		// Touches the view, so it must run on the UI thread.
		thread.request.target.setImageResource(thread.loader.placeholderResId);
	}
}
