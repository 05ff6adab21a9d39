/*
 * Animation listener that, when its animation ends, either shows a new image and starts the stored
 * animation on it or hides the view.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

final class ImageAnimationListener implements Animation.AnimationListener
{
	private int imageResId;
	private ImageView imageView;
	private Animation animation;
	
	ImageAnimationListener(TelberoActivity activity, int imageResId, ImageView imageView, Animation animation)
	{
		super();
		this.imageResId = imageResId;
		this.imageView = imageView;
		this.animation = animation;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}
	
	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// -1 hides the view; a positive id swaps the image in; 0 and other negative values leave
		// the view as it is.
		if (this.imageResId != -1)
		{
			if (this.imageResId > 0)
			{
				this.imageView.setImageResource(this.imageResId);
				this.imageView.startAnimation(this.animation);
			}
		}
		else
		{
			this.imageView.setVisibility(View.GONE);
		}
	}
}
