package com.telbero.android.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callback interface for setting image content to views.
 * 
 */
public interface ImageCallback {
	/**
	 * Implementations put the bitmap into the given view.
	 */
	public void setImage(ImageView view, Bitmap bitmap);
}
