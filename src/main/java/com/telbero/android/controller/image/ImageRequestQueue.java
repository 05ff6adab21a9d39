package com.telbero.android.controller.image;

import com.telbero.android.controller.StopWatch;

import java.util.ArrayList;

/**
 * The loader argument is unused, and the StopWatch is created and discarded.
 */
public final class ImageRequestQueue
{
  public ArrayList items = new ArrayList();

  public ImageRequestQueue(ImageLoader loader)
  {
    new StopWatch();
  }
}
