package com.telbero.android.controller.image;

import com.telbero.android.controller.StopWatch;

final class LoaderThread extends Thread {
	private StopWatch stopwatch = new StopWatch();
	
	
	private ImageLoader imageLoader;
	
	LoaderThread(ImageLoader imageLoader){
		this.imageLoader = imageLoader;
	}
	
	public final void run() {

		try {
			// Only an interrupt ends the loop: either the check at the bottom or an
			// InterruptedException from wait or acquire.
			while (true) {
				// thread waits until there are images in the
				// queue to be retrieved
				if (this.imageLoader.requestQueue.items.size() == 0) {
					synchronized (this.imageLoader.requestQueue.items) {
						// measure starting time
						stopwatch.start();
						// No timeout: the thread sleeps until an enqueue or stopThread2 notifies
						// or interrupts it.
						if (this.imageLoader.requestQueue.items.size() == 0) {
							this.imageLoader.requestQueue.items.wait();
						}
						// calculate time interval
						stopwatch.stop();
						String TAG = getClass().getSimpleName();
						String message = "Gemessene Zeit auf Bild gewartet: " + stopwatch.getElapsedTime() + "ms";
						stopwatch.reset();

					}
				} else {
					// hand the next request to a download thread
					ImageLoadParams tempDownloadParams;
					synchronized (this.imageLoader.requestQueue.items) {

						stopwatch.start();
						// make sure the queue was not emptied in the meantime
						if (this.imageLoader.requestQueue.items.size() == 0) {
							// Another thread may have cleared the queue between the unsynchronized
							// size check and taking the lock.
							continue;
						}
						// retrieve image from the top
						tempDownloadParams = (ImageLoadParams) this.imageLoader.requestQueue.items.remove(0);

						stopwatch.stop();
						String TAG = getClass().getSimpleName();
						String message = "Gemessene Zeit im synchronized: " + stopwatch.getElapsedTime() + "ms";
						stopwatch.reset();
					}
					// wait for a free download permit
					this.imageLoader.downloadPermits.acquire();
					ImageLoaderThread tmp = new ImageLoaderThread(this.imageLoader,tempDownloadParams);
					tmp.start();
				}
				// stop if the thread was interrupted
				if (Thread.interrupted()) {
					break;
				}
			}
		} catch (InterruptedException e) {
			// allow thread to exit
		}
	}
}
