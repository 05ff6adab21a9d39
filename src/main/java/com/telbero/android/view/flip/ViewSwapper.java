package com.telbero.android.view.flip;

import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.ImageLoadCallback;

/**
 * Helper class to switch the right image view with the hidden one (Gets the currently displayed one out-of-view etc...)
 * 
 *
 */
public final class ViewSwapper implements Runnable 
{
	private float velocity;
	private boolean forward;
	private ImageView fromView, toView;
	private GalleryImageAdapter adapter;
	private ImageLoadCallback controller;
	
	/**********************************************************************************************
	 * Constructor
	 * 
	 * @param controller Callback that is notified about the newly displayed image
 	 * @param forward True if this animation is run in forward mode
	 * @param fromView (ImageView) first view element to be swapped (currently displayed)
	 * @param toView (ImageView) second view element to be swapped
	 * @param adapter GalleryImageAdapter that stores all the image info
	 * @param velocity Start rotation of the second animation; its sign selects the next or previous image
	 * @param endRotation Unused
	 *********************************************************************************************/
	public ViewSwapper(ImageLoadCallback controller, boolean forward, ImageView fromView, ImageView toView, GalleryImageAdapter adapter, float velocity, float endRotation)
	{
		this.forward = forward;
		this.fromView = fromView;
		this.toView = toView;
		this.adapter = adapter;
		this.velocity = velocity;
		this.controller = controller;
	}

	/**
	 * Runs on the UI thread after the first half of the flip: hides one view, shows the other and
	 * starts the second half from velocity back to 0.
	 */
	@Override
	public final void run() 
	{
		final float centerX = fromView.getWidth() / 2.0f;
		final float centerY = fromView.getHeight() / 2.0f;
		
		Matrix m = new Matrix();
		// Resets the image matrix of fromView when it is reused.
		m.setTranslate( 1, 1 );
		
		if ( forward )
		{
			fromView.setVisibility( View.GONE );
			fromView.setImageResource( R.drawable.no_item_image );
			fromView.setImageMatrix( m );
			
			toView.setVisibility( View.VISIBLE );
			toView.requestFocus();
		}
		else
		{
			toView.setVisibility( View.GONE );
			toView.setImageResource( R.drawable.no_item_image );
			fromView.setImageMatrix( m );
			
			fromView.setVisibility( View.VISIBLE );
			fromView.requestFocus();
		}
		
		// Starts at depth 360 and comes forward to 0 so the new image seems to approach the
		// viewer.
		Flip3DAnimation rotation = new Flip3DAnimation( velocity, 0.0f, centerX, centerY, 360.0f, 0.0f );
		
		rotation.setDuration( 250 );
		rotation.setFillAfter( true );
		rotation.setInterpolator( new DecelerateInterpolator() );
		Log.w( "SwapViews","starting 2nd animation...");

		// The sign of velocity picks the direction; a velocity of exactly 0 matches no branch, so
		// no image changes and no animation starts.
		if ( forward && velocity > 0.0f )
		{
			// The placeholder or cached image is shown first; clearImage and onRetry are then left
			// to the controller to load the real image.
			toView.setImageDrawable( adapter.getNext() );
			this.controller.clearImage( toView );
			this.controller.onRetry();
			
			toView.startAnimation( rotation );
		}
		else if ( forward && velocity < 0.0f )
		{
			toView.setImageDrawable( adapter.getPrevious() );
			this.controller.clearImage( toView );
			this.controller.onRetry();
			
			toView.startAnimation( rotation );
		}
		else if ( !forward && velocity > 0.0f )
		{
			fromView.setImageDrawable( adapter.getNext() );
			this.controller.clearImage( fromView );
			this.controller.onRetry();
			
			fromView.startAnimation( rotation );
		}
		else if ( !forward && velocity < 0.0f )
		{
			fromView.setImageDrawable( adapter.getPrevious() );
			this.controller.clearImage( fromView );
			this.controller.onRetry();
			
			fromView.startAnimation( rotation );
		}
	}
}
