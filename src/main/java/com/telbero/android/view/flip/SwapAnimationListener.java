package com.telbero.android.view.flip;

import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.telbero.android.controller.callback.ImageLoadCallback;

/**
 * AnimationListener class to handle view swapping after the first part of the view rotation animations
 * 
 *
 */
public final class SwapAnimationListener implements Animation.AnimationListener
{
	/**
	 * Decides which of the two views becomes visible once the first half of the flip ends.
	 */
	private boolean forward;
	private ImageView fromView, toView;
	private GalleryImageAdapter adapter;
	private float startRotation, endRotation;
	private ImageLoadCallback controller;
	
	/**********************************************************************************************
	 * Constructor
	 * 
	 * @param controller Callback that is notified about the newly displayed image
 	 * @param forward True if this animation is run in forward mode
	 * @param fromView (ImageView) first view element to be swapped (currently displayed)
	 * @param toView (ImageView) second view element to be swapped
	 * @param adapter GalleryImageAdapter that stores all the image info
	 * @param startRotation Start value for rotation in future animation (after swap happened)
	 * @param endRotation Ignored, the end rotation is always 0
	 *********************************************************************************************/
	public SwapAnimationListener(ImageLoadCallback controller, boolean forward, ImageView fromView, ImageView toView, GalleryImageAdapter adapter, float startRotation, float endRotation)
	{
		this.forward = forward;
		this.fromView = fromView;
		this.toView = toView;
		this.adapter = adapter;
		this.startRotation = startRotation;
		// The endRotation argument is discarded; the second half always ends at 0 degrees.
		this.endRotation = 0.0f;
		this.controller = controller;
	}

	/**
	 * The swap is posted to the view's queue instead of running inside the animation callback, so
	 * the views change after this animation pass has finished.
	 */
	@Override
	public final void onAnimationEnd(Animation animation) 
	{
		Log.w( "DisplayNextView","1st animation ended...");
		
		fromView.post( new ViewSwapper( this.controller, forward, fromView, toView, adapter, startRotation, endRotation ) );
	}

	@Override
	public final void onAnimationRepeat(Animation animation) 
	{
		// do nothing
	}

	@Override
	public final void onAnimationStart(Animation animation) 
	{
		// do nothing
	}
}
