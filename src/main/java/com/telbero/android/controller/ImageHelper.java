/*
 * Loads item images, preferring a local CacheDatabase over the network, and substitutes the
 * no_item_image drawable when the cache gives no cursor, the Context reports offline, or a caught
 * exception occurs. Each loader asks the cache for a cursor by URL. An empty cursor is a miss: the
 * image is downloaded, decoded and written back with storeImage. A cursor with rows is decoded
 * from its blob column instead. Three of the loaders hand raw bytes to decodeScaled, which
 * measures the image through the shared bounds-only Options before picking a power-of-two sample
 * size. The loaders are synchronized, so calls on one instance run one at a time over the shared
 * boundsOptions and lastBitmap.
 */
package com.telbero.android.controller;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Bilder optimieren und zurueck geben
 * 
 */
public final class ImageHelper {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ImageHelper instance;
	/**
	 * Result of the most recent load; loaders overwrite it and return it or pass it on, and
	 * finalize recycles whatever it holds last.
	 */
	private Bitmap lastBitmap = null;
	/**
	 * Only loadImageInto reads this field, because the other loaders have a cacheEnabled parameter
	 * that shadows it.
	 */
	private boolean	cacheEnabled = true;
	/**
	 * Bounds-only options shared by decodeScaled and the offline branches; its outWidth/outHeight
	 * stay valid only until the next decode that reuses it.
	 */
	private Options boundsOptions = new Options();

	private ImageHelper() {
		// With inJustDecodeBounds set, BitmapFactory returns null and only reports dimensions,
		// which is why callers ignore the return value when passing these options.
		boundsOptions.inJustDecodeBounds = true;
		// Scratch buffer for the decoder, allocated once per instance rather than once per call.
		boundsOptions.inTempStorage = new byte[16384];
	}
	
	public synchronized Bitmap loadImage(Context con, String url, boolean cacheEnabled, CacheDatabase cacheDb, int memLimit)
	{
		// A null url returns null rather than the placeholder; no other path here does that.
		if(url == null) return null;
		
		Options bmOptions = new Options();
		bmOptions.inSampleSize = 1;
		bmOptions.inTempStorage = new byte[16384];
		bmOptions.inDither = false;    // Disable Dithering mode
		bmOptions.inPurgeable = true;  // Tell to gc that whether it needs free memory, the Bitmap can be cleared

		Resources r = con.getResources();
		try
		{
			//get cursor from database
			Cursor c = cacheDb.loadImage(url);

			// No cursor at all means the cache can't be used: the placeholder is returned and
			// nothing is downloaded.
			if(c == null) {
				lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
				return lastBitmap;
			}
			
			// Zero rows is a cache miss and leads to a download.
			if(c.getCount() == 0)
			{
				c.close();
				// The cast requires the Context to be a TelberoActivity. Otherwise the
				// ClassCastException lands in the generic catch and the placeholder is used.
				TelberoActivity sca = (TelberoActivity)con;
				// Offline misses return the placeholder without assigning lastBitmap, so
				// lastBitmap keeps the previous call's bitmap.
				if(sca.isOffline()) {
					return BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
				}
				// URI.create rejects bad syntax with IllegalArgumentException, not
				// MalformedURLException, so that case ends in the generic catch below.
				HttpGet httpRequest = new HttpGet(URI.create(url));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
                // BufferedHttpEntity holds a non-repeatable entity's content in memory, so the
                // decoder reads a buffered copy rather than the live connection.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

				lastBitmap = BitmapFactory.decodeStream(new FullSkipInputStream(bufHttpEntity.getContent()), null, bmOptions);
				// The decoded bitmap can be null when the bytes are not an image; it is stored as
				// is, before the null check at the end of the method swaps in the placeholder.
				cacheDb.storeImage(url, lastBitmap);
			}
			else
			{
				byte[] imageData = null;
				// Each row is decoded in turn and only the last row's bitmap survives; a null blob
				// throws NullPointerException at length and leads to the placeholder.
				while( c.moveToNext() )
				{
					imageData = c.getBlob( 0 );
					lastBitmap =  BitmapFactory.decodeByteArray(imageData, 0, imageData.length, bmOptions);
				}
				c.close();
			}
		}
		catch (MalformedURLException e)
		{
			// MalformedURLException extends IOException, so this handler has to come before the
			// IOException one.
			Log.w("MalformedURLException caught in for-Loop ImageHelper", "" + e.toString());
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
		}
		catch (IOException e)
		{
			Log.w("IOException caught in for-loop ImageHelper", "" + e.toString());
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
		}
		catch (OutOfMemoryError e)
		{
			Log.w("OutOfMemoryError caught in for-loop ImageHelper", "" + e.toString());
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
			e.printStackTrace();
			
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
		}
		catch(Exception e) {
			Log.w("IMAGE ERROR","ERROR BEIM SCHREIBEN VON EINEM BILD!");
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
		}
		// Covers a decoder that returned null without throwing, for example on undecodable bytes
		// from the cache or the network.
		if (lastBitmap == null) {
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image, bmOptions);
		}
		
		return lastBitmap;
	}

	
	/**
	 * Memory optimized version of the above method
	 * 
	 * @param con
	 * @param url
	 * @param cacheDb
	 * @param maxWidth
	 * @param maxHeight
	 * @param memLimit 
	 * @param cacheEnabled 
	 * @return the loaded bitmap, or the placeholder image on failure
	 */
	public synchronized Bitmap loadImageSized(Context con, String url, CacheDatabase cacheDb, int maxWidth, int maxHeight, int memLimit, boolean cacheEnabled)
	{
		// Same cache-then-network flow as loadImage, but the download goes through URLConnection
		// into a byte array and then decodeScaled, so a fresh image is reduced to fit
		// maxWidth/maxHeight.
		Resources r = con.getResources();

		Cursor c = null;
		try
		{
						
			//get cursor from database
			c = cacheDb.loadImage(url);
			
			// The placeholder here is decoded with null options, meaning default settings rather
			// than the purgeable options loadImage uses.
			if(c == null) {
				lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
				return lastBitmap;
			}
			
			if ( c.getCount() == 0 )
			{
				c.close();
				TelberoActivity sca = (TelberoActivity)con;
				if(sca.isOffline()) {
					
					// Bounds pass on the placeholder to learn its size.
					BitmapFactory.decodeResource(r, R.drawable.no_item_image, boundsOptions);
					
					int width = boundsOptions.outWidth;
					int height = boundsOptions.outHeight;
					int inSampleSize = 1;
					// Halves until either side reaches zero, which gives the smallest power of two
					// above the smaller side: 100x80 runs 50x40, 25x20, 12x10, 6x5, 3x2, 1x1, 0x0,
					// ending at inSampleSize 128. If the bounds pass reported no positive size,
					// the loop exits at once with 1.
					while(true) {
						if(width <= 0 || height <= 0) {
							break;
						}
						width=width/2;
						height=height/2;
						inSampleSize=inSampleSize*2;
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = inSampleSize; 
					// The offline placeholder is returned directly and lastBitmap is left
					// unchanged.
					return BitmapFactory.decodeResource(r, R.drawable.no_item_image, options);
				}

  
        final URL url_image = new URL(url);
        URLConnection ucon = url_image.openConnection();

				ucon.connect();
				
        FullSkipInputStream bis = new FullSkipInputStream(ucon.getInputStream());
				
				// The whole response is held in memory because decodeScaled reads the bytes twice,
				// once for bounds and once for pixels.
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				StreamHelper.copy(bis, out);
				lastBitmap = decodeScaled(maxWidth, maxHeight, out.toByteArray());
				// The stored bitmap is the already scaled one, so later cache hits get the reduced
				// size even though they skip scaling.
				cacheDb.storeImage(url, lastBitmap);
			}
			else
			{
				byte[] imageData = null;
				while( c.moveToNext() )
				{
					imageData = c.getBlob( 0 );
					// decodeScaled(0, 0, …) matches none of its scaling branches, so cached data
					// decodes at sample size 1.
					lastBitmap =  decodeScaled(0, 0, imageData);
				}
				
				c.close();
			}
		}
		catch (MalformedURLException e)
		{
			Log.w("MalformedURLException caught in for-Loop ImageHelper", "" + e.toString());
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch (IOException e)
		{
			Log.w("IOException caught in for-loop ImageHelper", "" + e.toString());
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch (OutOfMemoryError e)
		{
			Log.w("OutOfMemoryError caught in for-loop ImageHelper", "" + e.toString());
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
			e.printStackTrace();
			
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch(Exception e) {
			Log.w("IMAGE ERROR","ERROR BEIM SCHREIBEN VON EINEM BILD!");
			e.printStackTrace();
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		
		// There is no final null check here, so a null from decodeScaled is returned as is.
		return lastBitmap;
	}

	/*
	 * loadImage + INTEGRIERTER FALLBACKURL 
	 */
	public synchronized Bitmap loadImageWithFallback(Context con, String url, CharSequence fallbackUrl, CacheDatabase cacheDb, int maxWidth, int maxHeight, int memLimit, boolean cacheEnabled)
	{
		// Same flow as loadImageSized, except that a primary download failing with
		// FileNotFoundException or AccessControlException is retried once from fallbackUrl.
		Resources r = con.getResources();
		
		Cursor c = null;
		try
		{
						
			//get cursor from database
			c = cacheDb.loadImage(url);			
			if(c == null) {
				lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
				return lastBitmap;
			}
			
			if ( c.getCount() == 0 )
			{
				c.close();
				TelberoActivity sca = (TelberoActivity)con;
				if(sca.isOffline()) {
					
					BitmapFactory.decodeResource(r, R.drawable.no_item_image, boundsOptions);
					
					int width = boundsOptions.outWidth;
					int height = boundsOptions.outHeight;
					int inSampleSize = 1;
					while(true) {
						if(width <= 0 || height <= 0) {
							break;
						}
						width=width/2;
						height=height/2;
						inSampleSize=inSampleSize*2;
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = inSampleSize; 
					return BitmapFactory.decodeResource(r, R.drawable.no_item_image, options);
				}

				// One buffer serves both the primary attempt and the fallback attempt.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// fallbacks integriert
				try {
					URLConnection ucon = new URL(url).openConnection();
					ucon.connect();
					
					StreamHelper.copy(new FullSkipInputStream(ucon.getInputStream()), out);
					
				} catch(FileNotFoundException e) {
					// HttpURLConnection reports a not-found response such as 404 as
					// FileNotFoundException from getInputStream, which routes that case here.
					Log.w("ImageHelper", "No image found... using Image-Generator with URL: "+fallbackUrl);
					
					// A failure of the fallback itself, including a null fallbackUrl, goes to the
					// outer handlers and yields the placeholder.
					URLConnection ucon = new URL(fallbackUrl.toString()).openConnection();
					ucon.connect();
					
					StreamHelper.copy(new FullSkipInputStream(ucon.getInputStream()), out);
					
				} catch(java.security.AccessControlException e) {
					Log.w("ImageHelper", "Access denied exception... using Image-Generator with URL: "+fallbackUrl);
					
					URLConnection ucon = new URL(fallbackUrl.toString()).openConnection();
					ucon.connect();
					
					StreamHelper.copy(new FullSkipInputStream(ucon.getInputStream()), out);
				}
				
				lastBitmap = decodeScaled(maxWidth, maxHeight, out.toByteArray());
				// The image is stored under the primary url even when the bytes came from
				// fallbackUrl, so later calls for that url get the fallback image from the cache.
				cacheDb.storeImage(url, lastBitmap);
			}
			else
			{
				byte[] imageData = null;
				while( c.moveToNext() )
				{
					imageData = c.getBlob( 0 );
					lastBitmap =  decodeScaled(0, 0, imageData);
				}
				
				c.close();
			}
		}
		catch (MalformedURLException e)
		{
			Log.w("MalformedURLException caught in for-Loop ImageHelper", "" + e.toString());
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch (IOException e)
		{
			Log.w("IOException caught in for-loop ImageHelper", "" + e.toString());
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch (OutOfMemoryError e)
		{
			Log.w("OutOfMemoryError caught in for-loop ImageHelper", "" + e.toString());
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
			e.printStackTrace();
			
		}
		catch (NullPointerException e) {
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch(Exception e) {
			Log.w("IMAGE ERROR","ERROR BEIM SCHREIBEN VON EINEM BILD!");
			e.printStackTrace();
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		
		return lastBitmap;
	}

	/**
	 * Loads an image and hands it to the callback
	 * 
	 * @param con
	 * @param url
	 * @param cacheDb
	 * @param maxWidth
	 * @param maxHeight
	 * @param memLimit
	 * @param imageView
	 * @param callback
	 */
	public synchronized void loadImageInto(Context con, String url, CacheDatabase cacheDb, int maxWidth, int maxHeight, int memLimit, ImageView imageView, ImageCallback callback)
	{
		// Delivers the result through callback.setImage(imageView, …) instead of returning it; it
		// downloads with the Apache client like loadImage but scales through decodeScaled like
		// loadImageSized.
		Resources r = con.getResources();

		Cursor c = null;
		try
		{
			//get cursor from database
			c = cacheDb.loadImage(url);
			
			if(c == null) {
				lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
				// The callback still runs on this early exit, as on every path that completes
				// without an escaping error.
				callback.setImage(imageView, lastBitmap);
				return;
			}
			
			if ( c.getCount() == 0 )
			{
				c.close();
				TelberoActivity sca = (TelberoActivity)con;
				if(sca.isOffline()) {
					
					BitmapFactory.decodeResource(r, R.drawable.no_item_image, boundsOptions);
					
					int width = boundsOptions.outWidth;
					int height = boundsOptions.outHeight;
					int inSampleSize = 1;
					while(true) {
						if(width <= 0 || height <= 0) {
							break;
						}
						width=width/2;
						height=height/2;
						inSampleSize=inSampleSize*2;
					}
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = inSampleSize; 
					// The offline placeholder goes to the callback but is not stored in
					// lastBitmap.
					callback.setImage(imageView, BitmapFactory.decodeResource(r, R.drawable.no_item_image, options));
					return;
				}
				
				HttpGet httpRequest = new HttpGet(URI.create(url));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httpRequest);
				HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

				FullSkipInputStream bis = new FullSkipInputStream(bufHttpEntity.getContent());
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				StreamHelper.copy(bis, out);
				lastBitmap = decodeScaled(maxWidth, maxHeight, out.toByteArray());
				// The download is stored only if the field was true on entry, and the field is
				// then left true, so a false value suppresses storing for exactly one download.
				boolean cacheEnabledOri = cacheEnabled;
				cacheEnabled = true;
				if(cacheEnabledOri) cacheDb.storeImage(url, lastBitmap);
				
			}
			else
			{
				byte[] imageData = null;
				while( c.moveToNext() )
				{
					imageData = c.getBlob( 0 );
					lastBitmap =  decodeScaled(0, 0, imageData);
				}
				
				c.close();
			}
		}
		catch (MalformedURLException e)
		{
			Log.w("MalformedURLException caught in for-Loop ImageHelper", "" + e.toString());
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch (IOException e)
		{
			Log.w("IOException caught in for-loop ImageHelper", "" + e.toString());
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch (OutOfMemoryError e)
		{
			Log.w("OutOfMemoryError caught in for-loop ImageHelper", "" + e.toString());
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
			e.printStackTrace();
			
		}
		catch (NullPointerException e) {
			// The exception is swallowed with no log, unlike the other handlers.
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		catch(Exception e) {
			Log.w("IMAGE ERROR","ERROR BEIM SCHREIBEN VON EINEM BILD!");
			e.printStackTrace();
			lastBitmap = BitmapFactory.decodeResource(r, R.drawable.no_item_image , null);
		}
		
		// There is no null substitution here, so a null decode result reaches the callback; a null
		// callback throws at this line, outside the try.
		callback.setImage(imageView, lastBitmap);
	}
	
	
	/**
	 * Returns ImageHelper object
	 * @return ImageHelper object
	 */
	public static ImageHelper getInstance()
	{
		// Lazy creation with an unsynchronized null check: the first caller builds the instance.
		if (instance == null)
		{
			instance = new ImageHelper();
		}
		return instance;
	}

	/**
	 * automatically remove bitmap at close
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize()
	{
		try
		{	
			super.finalize();
			// If no load ever ran, lastBitmap is null, and the NullPointerException from recycle
			// is caught and printed below.
			lastBitmap.recycle();
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * decode a scaled bitmap only use whats needed
	 * @param maxWidth maximum width to scale it to
	 * @param maxHeight maximum height to scale it to
	 * @param data byte data which need to get decoded
	 * @return scaled image as bitmap
	 */
	private Bitmap decodeScaled(int maxWidth, int maxHeight, byte[] data)
	{
		
		// The bounds pass fills boundsOptions without allocating pixels; null data throws
		// NullPointerException here, which the callers turn into the placeholder.
		BitmapFactory.decodeByteArray(data, 0, data.length, boundsOptions);
		
		int width = boundsOptions.outWidth;
		int height = boundsOptions.outHeight;
		int inSampleSize = 1;
		
		// With both limits positive, it halves until both sides fit: 1000x600 against 300x300 goes
		// to 500x300, which is still too wide, then 250x150, so inSampleSize is 4.
		if (maxWidth > 0 && maxHeight > 0) {
			while(true) {
				if(width <= maxWidth && height <= maxHeight) {
					break;
				}
				width=width/2;
				height=height/2;
				inSampleSize=inSampleSize*2;
			}
		} else if(maxWidth > 0 && maxHeight == 0) {
			while(true) {
				if(width <= maxWidth) {
					break;
				}
				width=width/2;
				height=height/2;
				inSampleSize=inSampleSize*2;
			}
		} else if(maxHeight > 0 && maxWidth == 0) {
			// Height-only scaling mirrors the width case, applying when maxWidth is exactly zero.
			while(true) {
				if(height <= maxHeight) {
					break;
				}
				width=width/2;
				height=height/2;
				inSampleSize=inSampleSize*2;
			}
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;    // Disable Dithering mode
		options.inPurgeable = true;  // Tell to gc that whether it needs free memory, the Bitmap can be cleared
		options.inSampleSize = inSampleSize; 
	    
		// This second pass allocates the pixels, at the chosen power-of-two reduction.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options); 
		
	}
}
