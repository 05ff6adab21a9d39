package com.telbero.android.controller.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Bitmaps by URL in the app's cache folder. The store is opened by a DiskCacheTask in the
 * background; readers and writers wait on the lock until it is open.
 */
final class DiskCache {

	/**
	 * Images are kept as long as the image database keeps them: 7 days.
	 */
	private static final long MAX_AGE = 1000L * 60 * 60 * 24 * 7;
	/**
	 * How long a caller waits for the store to open before it goes on without the disk cache.
	 */
	private static final long OPEN_WAIT = 5000L;

	/**
	 * Guards store. awaitStore waits on this lock for the store to be set.
	 */
	final Object lock = new Object();
	DiskCacheStore store;

	DiskCache(Context context) {
		new DiskCacheTask(this).execute(new File[] { new File(context.getCacheDir(), "images") });
	}

	/**
	 * Deletes every image when all is true, else the ones older than MAX_AGE.
	 */
	final void clearDiskCache(boolean all) {
		synchronized (lock) {
			if (store != null) {
				// With all, the cutoff is Long.MAX_VALUE, so every entry counts as older.
				store.removeOlderThan(all ? Long.MAX_VALUE : System.currentTimeMillis() - MAX_AGE);
			}
		}
	}

	final Bitmap getBitmap(String url) {
		DiskCacheStore openStore = awaitStore();
		// A store that failed to open, or timed out, is treated as a miss.
		if (openStore == null) {
			return null;
		}
		byte[] data = openStore.get(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	final void putBitmap(String url, Bitmap bitmap) {
		DiskCacheStore openStore = awaitStore();
		if (openStore == null) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG keeps the image lossless. The quality value does not affect PNG output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		try {
			openStore.put(url, bytes.toByteArray());
		} catch (IOException e) {
			Log.w("DiskCache", "could not store image " + url + ": " + e);
		}
	}

	private DiskCacheStore awaitStore() {
		synchronized (lock) {
			// wait can return early, so the time left until the fixed deadline is recomputed after
			// each wake.
			long end = System.currentTimeMillis() + OPEN_WAIT;
			long left = OPEN_WAIT;
			while (store == null && left > 0) {
				try {
					lock.wait(left);
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the caller goes on without the disk
					// cache.
					Thread.currentThread().interrupt();
					return null;
				}
				left = end - System.currentTimeMillis();
			}
			// Still null if the store did not open within OPEN_WAIT.
			return store;
		}
	}
}
