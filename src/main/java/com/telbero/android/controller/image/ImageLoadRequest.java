/*
 * Per-view record, kept as the value in the loader's reqmap, of the URL that view waits for, plus
 * a fade flag and a callback.
 */
package com.telbero.android.controller.image;

import com.telbero.android.controller.callback.ImageViewCallback;

public final class ImageLoadRequest
{
  public String URL;
  public boolean fadeIn = false;
  public ImageViewCallback listener;

  public ImageLoadRequest(ImageLoader loader, String URL, boolean fadeIn, ImageViewCallback listener)
  {
    this.URL = URL;
    this.fadeIn = false;
    this.listener = listener;
  }
}
