/*
 * Shows a downloaded bitmap in its target ImageView on the UI thread, where ImageLoaderThread
 * posts it through runOnUiThread. It reads the target's entry in the owner's reqmap for the URL
 * and the fade-in choice. It then either cross-fades from the current drawable or prepares a touch
 * view and sets the bitmap directly. A null bitmap puts the owner's placeholder resource in place
 * instead. In both cases the request's listener, when present, is then told the target and URL.
 */
package com.telbero.android.controller.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.view.gallery.ImageViewTouchBase;

final class ImageDisplayTask
  implements Runnable
{
  private Bitmap bitmap;
  private ImageLoader owner;
  private ImageLoadRequest requestInfo;
  private ImageLoadParams request;

  public ImageDisplayTask(ImageLoader owner, Bitmap bitmap, ImageLoadParams request, ImageLoadRequest requestInfo)
  {
    this.owner = owner;
    this.bitmap = bitmap;
    this.request = request;
    this.requestInfo = requestInfo;
  }

  public final void run()
  {
    // The target must have a reqmap entry when this runs; ImageLoaderThread only posts the task
    // after checking that one exists.
    String URL = ((ImageLoadRequest)this.owner.reqmap.get(this.request.target)).URL;

    if (this.bitmap != null) {
      ImageLoadRequest req = (ImageLoadRequest)this.owner.reqmap.get(this.request.target);

      if (req.fadeIn) {
        Object current = this.request.target;
        BitmapDrawable dr = new BitmapDrawable(this.request.target.getResources(), this.bitmap);
        Drawable drawableCurrent = ((ImageView)current).getDrawable();

        // A view with no drawable yet gets the new image at once, since there is nothing to fade
        // from.
        if (drawableCurrent != null) {
          Drawable[] drawables = { drawableCurrent, dr };

          TransitionDrawable trans = new TransitionDrawable(drawables);
          // Cross-fading makes the old layer fade out while the new one fades in, instead of
          // drawing the new one over the old.
          trans.setCrossFadeEnabled(true);

          ((ImageView)current).setImageDrawable(trans);
          trans.startTransition(300);
        } else {
          ((ImageView)current).setImageDrawable(dr);
        }

      }
      else
      {
        // Only the non-fading path prepares ImageViewTouchBase views, calling zoomTo(1.0F) and
        // tagging a scale of 1.0 with pan and zoom allowed.
        if ((this.request.target instanceof ImageViewTouchBase)) {
          ImageViewTouchBase view = (ImageViewTouchBase)this.request.target;
          view.zoomTo(1.0F);
          view.setTag(R.id.savedScaleFactor, Float.valueOf(1.0F));
          view.setTag(R.id.allowPanByAndZoom, Boolean.valueOf(true));
        }

        this.request.target.setImageBitmap(this.bitmap);
      }

      if ((this.requestInfo != null) && (this.requestInfo.listener != null))
        this.requestInfo.listener.loadImage(this.request.target, URL);
    }
    else
    {
      this.request.target.setImageResource(this.owner.placeholderResId);

      if ((this.requestInfo != null) && (this.requestInfo.listener != null)) {
        this.requestInfo.listener.loadImage(this.request.target, URL);
      }
    }
  }
}
