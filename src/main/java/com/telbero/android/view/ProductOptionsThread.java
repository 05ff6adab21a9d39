/*
 * Starts one ProductImageLoaderThread for each URL from generateImageUrls(0), in index order. A
 * fair semaphore with one permit, acquired before each start and passed to the loader, paces the
 * starts.
 */
package com.telbero.android.view;

import android.util.Log;

import java.util.concurrent.Semaphore;

final class ProductOptionsThread extends Thread {

	private ProductDetailsPage page;

	ProductOptionsThread(ProductDetailsPage productDetailsPage) {
		super();
		page = productDetailsPage;
	}

	@Override
    public final void run() {
		Log.w("Thread", (new StringBuilder()).append("Thread-ID: ").append(
				getId()).toString());
		try {
			Semaphore semaphore = new Semaphore(1, true);
			CharSequence acharsequence[] = page.pageHolder.generateImageUrls(0);
			for (int i = 0; i < acharsequence.length; i++) {
				// Blocks until the permit handed to an earlier loader is released again.
				semaphore.acquire();
				(new ProductImageLoaderThread(page, page.pageHolder,
						semaphore, acharsequence[i], i)).start();
			}
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
	}
}
