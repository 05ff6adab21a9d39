package com.telbero.android.controller.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by URL in memory, bounded to an eighth of the heap; the least recently used go first.
 */
final class MemoryCache {

	/**
	 * Limit in bytes, capped at int range: a 256 MB heap gives 32 MB.
	 */
	private final LruCache cache = new LruCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(Object key, Object value) {
			// Counted in bytes to match the limit.
			return ((Bitmap) value).getByteCount();
		}
	};

	final Bitmap get(String url) {
		// LruCache rejects null keys.
		return url == null ? null : (Bitmap) cache.get(url);
	}

	final void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	final void remove(String url) {
		cache.remove(url);
	}

	final void clear() {
		cache.evictAll();
	}
}
