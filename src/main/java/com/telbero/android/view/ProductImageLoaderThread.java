/*
 * A worker thread that loads one gallery image. It stores the image in the adapter at its index,
 * posts message 63 with that index to the page, and releases an optional semaphore. The semaphore
 * can limit how many loaders run at once.
 */
package com.telbero.android.view;

import android.os.Message;
import android.util.Log;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ImageHelper;
import com.telbero.android.view.flip.GalleryImageAdapter;

import java.util.concurrent.Semaphore;

final class ProductImageLoaderThread extends Thread
{
	private ProductDetailsPage page;
	private GalleryImageAdapter listener = null;
	private Semaphore semaphore = null;
	private int index = 0;
	private CharSequence imageUrl = null;
	/**
	 * An empty string means there is no image generator, and the image is loaded straight from its
	 * URL.
	 */
	private CharSequence baseUrl = "";

	ProductImageLoaderThread(ProductDetailsPage page, GalleryImageAdapter listener, Semaphore semaphore, CharSequence url, int index){
		super();
		this.page = page;
		this.listener = listener;
		this.semaphore = semaphore;
		this.imageUrl = url;
		this.index = index;
		// The generator URL comes from the page when the thread is built, not when it runs.
		this.baseUrl = this.page.getImageGeneratorUrl();
		
		// For example, generator "g?w=2" and image "a.jpg" give "g?w=2&image_url=a.jpg".
		if(!this.baseUrl.toString().equals("")){
			// The image URL is appended unencoded as the image_url parameter.
			this.baseUrl = this.baseUrl.toString() + "&image_url="+imageUrl;
		}
	}

	@Override
	public final void run()
	{
		// Thread.setPriority throws IllegalArgumentException if the result passes
		// Thread.MAX_PRIORITY.
		this.setPriority(this.getPriority() + 1);
		
		Log.w("AnonymImageLoaderThread", "Thread-ID: "+this.getId());
		BitmapStateDrawable scaledDrawable = null;

		// Without a generator, the image is loaded by size. With one, the generator URL is passed
		// as a fallback. Both paths use the no_item_image resource.
		if(this.baseUrl.toString().equals("")){
			scaledDrawable = new BitmapStateDrawable(page.getResources(), ImageHelper.getInstance().loadImageSized(this.page, this.imageUrl.toString(), this.page.cacheDatabase, R.drawable.no_item_image, 0, 0, true));
		} else {
			scaledDrawable = new BitmapStateDrawable(page.getResources(), ImageHelper.getInstance().loadImageWithFallback(this.page, this.imageUrl.toString(), this.baseUrl, this.page.cacheDatabase, R.drawable.no_item_image, 0, 0, true));
		}
		
		// The drawable is stored before the message is sent, so the handler finds it at this
		// index.
		this.listener.setItem(this.index, scaledDrawable);
		final Message msg = new Message();
		msg.what = 63;
		// The index is boxed to an Integer so the receiving handler can read it from obj.
		msg.obj = this.index;
		this.page.mMessageHandler.sendMessage(msg);
		
		// The release comes last, and only if nothing above threw. A null semaphore means there is
		// no limit.
		if(this.semaphore != null) this.semaphore.release();
	}
}
