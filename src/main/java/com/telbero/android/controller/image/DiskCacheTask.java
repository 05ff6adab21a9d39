/*
 * Opens the disk cache store on a background thread while holding the cache's lock. It opens the
 * first given File, clears the cache, then wakes threads waiting on that lock.
 */
package com.telbero.android.controller.image;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

final class DiskCacheTask extends AsyncTask {

		private DiskCache diskCache;
		
		DiskCacheTask(DiskCache diskCache) {
			super();
			this.diskCache = diskCache;
		}
		
		protected final Object doInBackground(Object arg0[]) {
			File[] files = (File[])arg0;
			return openCache(files);
		}

		private Void openCache(File... filesToOpen) {
			synchronized (diskCache.lock) {
				File file = filesToOpen[0];
				
				try {
					// The size argument is 20 * 1024 * 1024 = 20,971,520.
					diskCache.store = DiskCacheStore.open(file, 1, 20 * 1024 * 1024);
				} catch (IOException e) {
					e.printStackTrace();
					// On IOException the store stays unset and notifyAll is skipped.
					return null;
				}
				
				this.diskCache.clearDiskCache(false);

				diskCache.lock.notifyAll();
			}
			return null;
		}

}
