package com.telbero.android.controller.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.CacheDatabase;
import com.telbero.android.controller.callback.ImageViewCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

public class ImageLoader {

	public Context context;
	public Semaphore downloadPermits;

	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Keys are weakly held, so an entry disappears once its ImageView is no longer referenced
	 * elsewhere; each view maps to the request it last asked for.
	 */
	Map reqmap = Collections.synchronizedMap(new WeakHashMap());
	public boolean showPlaceholder = true;
	int placeholderResId = R.drawable.no_item_image;

	/**
	 * Its items list is the lock and wait/notify monitor shared by the queueing methods and
	 * LoaderThread.
	 */
	ImageRequestQueue requestQueue = new ImageRequestQueue(this);
	private LoaderThread loaderThread = new LoaderThread(this);

	protected CacheDatabase imageDatabase;
	
	DiskCache diskCache;

	/**
	 * Creates a new ImageLoader that allows five downloads at the same time
	 * 
	 * @param context
	 * @param imageDatabase
	 */
	public ImageLoader(Context context, CacheDatabase imageDatabase) {
		this.context = context;
		// Fair semaphore: waiting downloads get permits in arrival order, and at most five
		// ImageLoaderThreads hold one at a time.
		this.downloadPermits = new Semaphore(5, true);
		this.imageDatabase = imageDatabase;
		this.diskCache = new DiskCache(context);
	}

	/**
	 * Creates a new ImageLoader that allows nine downloads at the same time
	 * 
	 * @param context
	 * @param imageDatabase
	 * @param downloadPlayFields
	 *            not used
	 */
	public ImageLoader(Context context, CacheDatabase imageDatabase, int downloadPlayFields) {
		this.context = context;
		// The int argument only selects this larger limit of nine concurrent downloads; its value
		// is ignored.
		this.downloadPermits = new Semaphore(9, true);
		this.imageDatabase = imageDatabase;
		this.diskCache = new DiskCache(context);
	}
	
	/**
	 * Creates a new ImageLoader that allows five downloads at the same time
	 * 
	 * @param context
	 * @param imageDatabase
	 * @param forceDefaultPlaceholder
	 *            whether the placeholder is shown while an image is loading
	 * @param showText
	 *            not used
	 */
	public ImageLoader(Context context, CacheDatabase imageDatabase, boolean forceDefaultPlaceholder, boolean showText) {
		this.context = context;
		this.downloadPermits = new Semaphore(5, true);
		this.imageDatabase = imageDatabase;
		this.showPlaceholder = forceDefaultPlaceholder;
		this.diskCache = new DiskCache(context);
	}

	/**
	 * Recycles the @bitmap of the cached Entry.
	 * 
	 * @param url
	 *            Key for the cached Entry
	 * 
	 */
	public final void recycleImage(String url) {
		if (url == null) {
			return;
		}

		// A cached bitmap that is recycled stays in the memory cache; the display methods detect
		// this and remove and reload it.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null && !bitmap.isRecycled()) {
			String TAG = ImageLoader.class.getSimpleName();
			String message = "recycleImage with key: " + url;
			bitmap.recycle();
		}
		return;
	}

	/**
	 * displays the image to the desired view.
	 * 
	 * @param url
	 *            The url for the requested image
	 * @param imageView
	 *            used for displaying the image in the desired view
	 */
	public final void displayImageWithListener(String url, ImageView imageView, ImageViewCallback listener) {
		// A null url never queues a load, and shows the placeholder even when showPlaceholder is
		// false.
		if(url == null){
			imageView.setImageResource(placeholderResId);
		}else{
	
			// temp-request for the current UI
			ImageLoadRequest tempRequest = new ImageLoadRequest(this, url, false, listener);
			// Registered before any cache check so the view's latest request is known before a
			// queued load completes.
			reqmap.put(imageView, tempRequest);
	
			// Check if the picture is already in the cache, so there is no need
			// to download it again
			Bitmap bitmap = memoryCache.get(url);
			if (bitmap == null) {
				// dummy pic
				queueLoad(url, imageView);
				if(showPlaceholder){
					imageView.setImageResource(placeholderResId);
				}
	
			} else if (!bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
				// The listener is only called here on a cache hit; on a miss it travels with the
				// request.
				if (listener != null) {
					listener.loadImage(imageView, url);
				}
			} else {
				// is recycled
				memoryCache.remove(url);
				// dummy pic
				queueLoad(url, imageView);
				if(showPlaceholder){
					imageView.setImageResource(placeholderResId);
				}
			}
		}
	}

	public final void displayImage(String url, ImageView imageView) {
		displayImageWithListener(url, imageView, null);
	}

	public final void displayImageWithText(String url, CharSequence text, ImageView imageView) {
		displayImageWithTextAndListener(url, text, imageView, null);
	}

	/**
	 * Unlike displayImageWithListener, a null url is passed through to the cache and queue, and
	 * the listener is not called on a cache hit.
	 */
	public final void displayImageWithTextAndListener(String url, CharSequence text, ImageView imageView, ImageViewCallback listener) {
		// temp-request for the current UI
		ImageLoadRequest tempRequest = new ImageLoadRequest(this, url, false, listener);
		reqmap.put(imageView, tempRequest);

		// Check if the picture is already in the cache, so there is no need to download it again
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			// dummy pic
			queueLoadWithText(url, text, imageView);
			if(showPlaceholder){
				imageView.setImageResource(placeholderResId);
			}

		} else {
			if (!bitmap.isRecycled()) {
				imageView.setImageBitmap(bitmap);
			} else {
				// is recycled
				memoryCache.remove(url);
				// dummy pic
				queueLoadWithText(url, text, imageView);
				if(showPlaceholder){
					imageView.setImageResource(placeholderResId);
				}
			}
		}
	}

	public final void displayImageWithTextPlaceholder(String url, CharSequence text, int width, ImageView imageView, int heightDp) {
		// Only the placeholder is reset; width and heightDp are ignored.
		this.placeholderResId = R.drawable.no_item_image;

		displayImageWithText(url, text, imageView);
	}

	/**
	 * Queues the image for loading into the desired @imageView
	 * 
	 * @param url
	 *            The url of the desired image
	 * @param imageView
	 *            Used for displaying the image
	 * 
	 */
	private void queueLoad(String url, ImageView imageView) {
		// This ImageData is now in the Queue for download
	
		ImageLoadParams p = new ImageLoadParams(this, url, imageView);
		// Adding and notifying under the same monitor LoaderThread waits on keeps a wakeup from
		// being lost between its size check and wait.
		synchronized (requestQueue.items) {
			requestQueue.items.add(p);
			requestQueue.items.notifyAll();
		}
		// start thread if it's not started yet
		startLoaderThread();
	}

	private void queueLoadWithText(String url, CharSequence text, ImageView imageView) {
		// This ImageData is now in the Queue for download
		ImageLoadParams p = new ImageLoadParams(this, url, text, imageView);
		synchronized (requestQueue.items) {
			requestQueue.items.add(p);
			requestQueue.items.notifyAll();
		}
		// start thread if it's not started yet
		startLoaderThread();
	}

	/**
	 * Starts the @loaderThread if it is new or has terminated.
	 * 
	 */
	public final void startLoaderThread() {
		// A Thread can only be started once, so a terminated loader is replaced by a new instance
		// rather than restarted.
		try {
			if (loaderThread.getState() == Thread.State.NEW) {
				// started for the first time
				loaderThread.start();
			} else if (loaderThread.getState() == Thread.State.TERMINATED) {
				// not alive anymore
				loaderThread = new LoaderThread(this);
				loaderThread.start();
			} else {
				// already alive, do nothing.
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ImageLoader", "catched ArrayIndexOutOfBoundsException in startPhotoLoaderThread(): " + e.getMessage());
		}
	}

	// Loads the cached bitmap
	/**
	 * Used to load the Bitmap @bmp from the image database
	 * 
	 */
	final Bitmap loadCachedBitmap(String url) {
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution.
		options.inSampleSize = 1;

		Cursor cursor = imageDatabase.loadImage(url);
		if (cursor == null) {
			return bmp;
		}

		String countMessage = " DB-RESULT FOR URL: " + url + " -- COUNT: " + cursor.getCount();
		if (cursor.getCount() == 0) {
			cursor.close();
			return bmp;
		} else {
			String cacheMessage = "GET IMAGE DATA FROM CACHE - URL: " + url;
			// With several rows, each is decoded and only the last row's bitmap is returned.
			while (cursor.moveToNext()) {
				try {
					byte[] imageData = cursor.getBlob(0);
					// decodeByteArray returns null for data it cannot decode, so a null result can
					// mean either no row or bad data.
					bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
				} catch (IllegalStateException e) {
					// fall back to no bitmap
					e.printStackTrace();
					cursor.close();
					return null;
				}
			}

			cursor.close();
			return bmp;
		}

	}
	
	/**
	 * stops the @loaderThread and clears the request queue
	 * 
	 */
	public final void stopThread2() {
		try {
			if (loaderThread.getState() != Thread.State.TERMINATED) {

				synchronized (requestQueue.items) {
					requestQueue.items.clear();
					// Interrupt is sent while holding the queue lock so the loader, if waiting,
					// wakes to an already-empty queue.
					loaderThread.interrupt();
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("ImageLoader", "catched ArrayIndexOutOfBoundsException in stopThread(): " + e.getMessage());
			synchronized (requestQueue.items) {
				requestQueue.items.clear();
				loaderThread.interrupt();
			}
		}
	}

	/**
	 * Clears the memoryCache
	 * 
	 */
	public final void clearMemoryCache() {
		memoryCache.clear();
		return;
	}

	/**
	 * Downloads a Bitmap from http
	 * 
	 * @param url from which the Bitmap should be downloaded
	 * @return The resulting Bitmap
	 * 
	 */
	public static Bitmap downloadBitmap(final String url) {
		HttpURLConnection connection = null;
		InputStream stream = null;
		Bitmap bitmap = null;
		try {
			// Any failure to connect, read or decode leaves null; an HTTP error status surfaces as
			// an IOException from getInputStream.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoInput(true);
			connection.connect();
			stream = connection.getInputStream();
			// decodeStream returns null for data that is not an image.
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
			if(stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
}
