/*
 * Fetches one image for an ImageLoadParams on a background thread and hands the result to the UI
 * thread. The lookup tries the disk cache, then loader.loadCachedBitmap, then an HTTP download.
 * When the params carry text, that text serves as a fallback URL if the main download fails. A
 * found bitmap goes into the memory cache and is shown through ImageDisplayTask only if the view's
 * reqmap entry still names the same URL; a missing bitmap shows a FallbackDisplayTask. The run
 * ends by releasing one of the loader's download permits.
 */
package com.telbero.android.controller.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.FullSkipInputStream;
import com.telbero.android.controller.StreamHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class ImageLoaderThread extends Thread
{
  final ImageLoader loader;
  ImageLoadParams request;

  public ImageLoaderThread(ImageLoader loader, ImageLoadParams request)
  {
    this.loader = loader;
    this.request = request;
  }

  public final void run()
  {
    Bitmap bitmap = null;

    // The text is passed on as a fallback URL, so it must be a full address when set.
    if (this.request.text != null)
      bitmap = loadBitmapWithFallback(this.request.url, this.request.text.toString());
    else {
      bitmap = loadBitmap(this.request.url);
    }

    // When either the bitmap or the url is null, nothing is cached, and a view, if there is one,
    // gets the fallback.
    if ((bitmap != null) && (this.request.url != null))
    {
      // big catalog images are not kept in the memory cache
      if ((!this.request.url.contains("catalogs")) || (!this.request.url.contains("big")))
      {
        // The memory cache is keyed by the URL as requested, https included, while the disk cache
        // below uses the http form.
        this.loader.memoryCache.put(this.request.url, bitmap);
      }

      if (this.request.target != null) {
        if ((this.loader.reqmap.containsKey(this.request.target)) && (this.loader.reqmap.get(this.request.target) != null)) {
          String URL = ((ImageLoadRequest)this.loader.reqmap.get(this.request.target)).URL;

          // only show the bitmap if the view still waits for this URL
          if ((URL != null) && (URL.equals(this.request.url))) {
            // The same reqmap entry goes to the task, which reads its URL, fade flag and listener
            // again on the UI thread.
            ImageDisplayTask task = new ImageDisplayTask(this.loader, bitmap, this.request, (ImageLoadRequest)this.loader.reqmap.get(this.request.target));
            ((Activity)this.loader.context).runOnUiThread(task);
          }

        }
        else {
          // Reached only when the view has no entry in reqmap. When the entry exists but
          // names a different URL, nothing is shown.
          showFallback();
        }

      }

    }
    else if (this.request.target != null) {
      showFallback();
    }

    // This release is reached on every path through run that ends without throwing, whether or not
    // a bitmap was found.
    this.loader.downloadPermits.release();
  }

  /**
   * The view's context must be an Activity, because the task is posted through its runOnUiThread.
   */
  private void showFallback()
  {
    ((Activity)this.request.target.getContext()).runOnUiThread(new FallbackDisplayTask(this));
  }

  /**
   * Looks the image up in three tiers and stops at the first hit: disk cache, the loader's cached
   * copy, then the network. A null url returns null without any lookup.
   */
  private Bitmap loadBitmap(String url)
  {
    Bitmap bitmap = null;

    if (url != null) {
      String requestUrl = url;
      // Every "https" in the string becomes "http" for the cache key, so both schemes of one
      // address share an entry, while requestUrl keeps the original for the download.
      url = url.replace("https", "http");

      bitmap = this.loader.diskCache.getBitmap(url);

      if (bitmap != null) {
        return bitmap;
      }

      Bitmap cachedBitmap = this.loader.loadCachedBitmap(url);

      if (cachedBitmap != null) {
        // Copying the hit into the disk cache makes the next lookup stop at the first tier.
        this.loader.diskCache.putBitmap(url, cachedBitmap);
        return cachedBitmap;
      }
      try
      {
        BasicHttpParams params = new BasicHttpParams();
      
        // These params are passed to the client below, so these 30000 ms timeouts take
        // effect.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
      
        DefaultHttpClient client = new DefaultHttpClient(params);
          BufferedHttpEntity bufHttpEntity;
          HttpResponse response;
          ByteArrayOutputStream bytes;
        try {
            response = client.execute(new HttpGet(URI.create(requestUrl)));
            HttpEntity entity = response.getEntity();
            // Buffering the entity reads the whole body into memory before it is copied into the
            // byte stream.
            bufHttpEntity = new BufferedHttpEntity(entity);
            FullSkipInputStream is = new FullSkipInputStream(bufHttpEntity.getContent());
            bytes = new ByteArrayOutputStream();
            StreamHelper.copy(is, bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("ImageLoader", "Image not found on server... calling image-generator");
            // The bundled placeholder is returned at once and is not cached, so the next request
            // asks the server again.
            return BitmapFactory.decodeResource(this.loader.context.getResources(), R.drawable.no_item_image);
        }

            if (response.getStatusLine().getStatusCode() != 200)
            {

                Log.e("ImageLoader", "Access denied exception... calling image-generator");
                // A non-200 answer also yields the placeholder, again without caching it.
                bitmap = BitmapFactory.decodeResource(this.loader.context.getResources(), R.drawable.no_item_image);
            }
            else
            {
              byte[] data = bytes.toByteArray();

              BitmapFactory.Options options = new BitmapFactory.Options();

              // Both branches decode at full size; only big catalog images are made purgeable with
              // shareable input, which lets the system drop their pixel memory under pressure.
              if ((url.contains("catalogs")) && (url.contains("big"))) {
                options.inSampleSize = 1;
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
              }
              else {
                options.inSampleSize = 1;
              }

              bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
              this.loader.imageDatabase.storeImage(url, bitmap);

              // Only a decoded bitmap reaches the disk cache; bytes that do not decode leave
              // bitmap null.
              if (bitmap != null) {
                this.loader.diskCache.putBitmap(url, bitmap);
              }

            }
      }
      catch (Exception e)
      {
        // Other failures, such as a timeout or a malformed URI, are printed, and the method
        // returns whatever bitmap was set by then, usually null.
        e.printStackTrace();
      }
    }

    return bitmap;
  }

  /**
   * Uses the same three-tier lookup as loadBitmap. When the main download throws
   * FileNotFoundException or answers with a status other than 200, it downloads fallbackURL
   * instead.
   */
  private Bitmap loadBitmapWithFallback(String url, String fallbackURL)
  {
    Bitmap bitmap = null;

    if (url != null) {
      String requestUrl = url;
      url = url.replace("https", "http");

      bitmap = this.loader.diskCache.getBitmap(url);

      if (bitmap != null) {
        return bitmap;
      }

      Bitmap cachedBitmap = this.loader.loadCachedBitmap(url);

      if (cachedBitmap != null) {
        this.loader.diskCache.putBitmap(url, cachedBitmap);
        return cachedBitmap;
      }
      try
      {
        BasicHttpParams params = new BasicHttpParams();
      
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
      
        DefaultHttpClient client = new DefaultHttpClient(params);
          BufferedHttpEntity bufHttpEntity;
          HttpResponse response;
          ByteArrayOutputStream bytes;
        try {
            response = client.execute(new HttpGet(URI.create(requestUrl)));
           
            HttpEntity entity = response.getEntity();
            bufHttpEntity = new BufferedHttpEntity(entity);
            FullSkipInputStream is = new FullSkipInputStream(bufHttpEntity.getContent());
            bytes = new ByteArrayOutputStream();
            StreamHelper.copy(is, bytes);
        } catch (FileNotFoundException e) {
          e.printStackTrace();          
          Log.e("ImageLoader", "Image not found on server... calling image-generator");       
          // This request sits outside the inner try, so a failure here goes to the outer catch and
          // the method returns null.
          response = client.execute(new HttpGet(URI.create(fallbackURL)));
           
          HttpEntity entity = response.getEntity();
          bufHttpEntity = new BufferedHttpEntity(entity);
          FullSkipInputStream is = new FullSkipInputStream(bufHttpEntity.getContent());
          bytes = new ByteArrayOutputStream();
          StreamHelper.copy(is, bytes);
        }
          // The response checked here may already come from the fallback. Any non-200 status
          // triggers one more fallback download, and whatever that returns is decoded without
          // checking its status.
          if(response.getStatusLine().getStatusCode() != 200)
          {
	          Log.e("ImageLoader", "Access denied exception... calling image-generator");
	          
          	  HttpEntity entity = client.execute(new HttpGet(URI.create(fallbackURL))).getEntity();
	          bufHttpEntity = new BufferedHttpEntity(entity);
	          FullSkipInputStream is = new FullSkipInputStream(bufHttpEntity.getContent());
	          bytes = new ByteArrayOutputStream();
	          StreamHelper.copy(is, bytes);
          }
          
          byte[] data = bytes.toByteArray();

          BitmapFactory.Options options = new BitmapFactory.Options();

          if ((url.contains("catalogs")) && (url.contains("big"))) {
            options.inSampleSize = 1;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
          }
          else {
            options.inSampleSize = 1;
          }

          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
          // Whether the bytes came from the main or the fallback address, they are stored under
          // the main url's key, so later lookups of that url hit the cache.
          this.loader.imageDatabase.storeImage(url, bitmap);

          if (bitmap != null) {
            this.loader.diskCache.putBitmap(url, bitmap);
          }

      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    return bitmap;
  }
}
