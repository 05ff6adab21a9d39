/*
 * A Runnable that puts one fixed bitmap on one fixed ImageView when it runs. Android views may
 * only be changed on the UI thread.
 */
package com.telbero.android.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class BitmapSetter implements Runnable
{
	private ImageView imageView;
	private Bitmap bitmap;

	BitmapSetter(ShopPage page, ImageView imageView, Bitmap bitmap){
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	
	@Override
	public final void run() {
		this.imageView.setImageBitmap(this.bitmap);
	}
}
