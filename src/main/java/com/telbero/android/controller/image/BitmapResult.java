/*
 * Carries a single Bitmap, fixed at construction, and hands it back through getBitmap.
 */
package com.telbero.android.controller.image;

import android.graphics.Bitmap;

import java.util.Map;

public final class BitmapResult
{
  private final Bitmap bitmap;
  
  public BitmapResult(Bitmap bitmap, Map map)
  {
    this.bitmap = bitmap;
  }

  public final Bitmap getBitmap()
  {
    return this.bitmap;
  }
}
