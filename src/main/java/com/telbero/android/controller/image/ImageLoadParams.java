package com.telbero.android.controller.image;

import android.widget.ImageView;

/**
 * One image job. When text is set, the thread passes it on as the fallback URL.
 */
public final class ImageLoadParams
{
  /**
   * The url doubles as the memory cache key and as the key checked against reqmap.
   */
  public String url = null;
  public CharSequence text = null;
  public ImageView target = null;
  
  public ImageLoadParams(ImageLoader loader, String url, ImageView target)
  {
    this.url = url;
    this.target = target;
  }

  public ImageLoadParams(ImageLoader loader, String url, CharSequence text, ImageView imageTarget)
  {
    this.url = url;
    this.text = text;
    this.target = imageTarget;
  }
}
