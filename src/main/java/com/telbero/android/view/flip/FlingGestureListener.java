/*
 * Turns touch gestures on a ProductDetailsPage into page actions: mostly vertical drags scroll the
 * page, horizontal flings rotate the image, and confirmed single taps open dialog 16. onScroll
 * records whether the latest scroll step was vertical, along with its absolute distances. onFling
 * reads that shared state and acts only when the last step was not a vertical scroll. onDown
 * returns true so the detector keeps receiving the rest of the gesture.
 */
package com.telbero.android.view.flip;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.telbero.android.controller.PriceUtils;
import com.telbero.android.view.ProductDetailsPage;
import com.telbero.android.view.TelberoActivity;

/**
 * GestureListener for "fling" gestures
 * 
 *
 */
public final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener 
{
	private ProductDetailsPage activity;
	/**
	 * Set by onScroll and read by onFling, so these three fields carry the scroll direction
	 * between the two callbacks.
	 */
	private boolean scrolling = false;
	private float distanceX = 0.0f, distanceY = 0.0f;
    
	public FlingGestureListener(ProductDetailsPage activity)
	{
		super();
		this.activity = activity;
	}
    
	/* (non-Javadoc)
	 * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
    {
		boolean onFlingConsumed = false;
		int minDistance = PriceUtils.scaleForDensity( 75, TelberoActivity.densityDpi );
        int diff = Math.round( e1.getY() - e2.getY() );
        // only handle the fling if the last scroll was not mainly vertical
        if ( !this.scrolling && !( this.distanceY > this.distanceX ) )
		{	        
	        // Positive when the finger moved left, for example a start x of 300 and an end x of
	        // 200 gives 100.
	        float rightToLeft = e1.getX() - e2.getX();
	        float leftToRight = e2.getX() - e1.getX();
	                
	        float rightToLeftVector = (e1.getX() - e2.getX() ) * ( e1.getX() - e2.getY() );
	        float leftToRightVector = (e2.getX() - e1.getX() ) * ( e2.getY() - e1.getY() );
	        
	        Log.w( "MyGestureDetector", "rightToLeft : " + rightToLeft );
	        Log.w( "MyGestureDetector", "leftToRight : " + leftToRight );
	        
	        Log.w( "MyGestureDetector", "rightToLeft - Vector: " + rightToLeftVector );
	        Log.w( "MyGestureDetector", "leftToRight - Vector: " + leftToRightVector );
	
	        // right to left swipe
	        if( rightToLeft > 50.0f && Math.abs( velocityX ) > 100 ) 
	        {
	        	this.activity.rotateImage( 0.0f, -90.0f, 0.0f, 360.0f );
	            onFlingConsumed = true;
	        }
	        // left to right swipe
	        else if( leftToRight > 50.0f && Math.abs( velocityX ) > 100 ) 
	        {
	        	this.activity.rotateImage( 0.0f, 90.0f, 0.0f, 360.0f );
	        	onFlingConsumed = true;
	        }		
		}
        
        return onFlingConsumed;
    }
    
    /* (non-Javadoc)
     * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
	public final boolean onDown( MotionEvent e )
    {
    	return true;
    }
    
    

    @Override
	public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
    {
    	boolean scrollConsumed = false;
    	
    	try
    	{
    		// A step counts as vertical only when its y distance is strictly larger than its x
    		// distance, so equal distances are treated as horizontal.
    		if ( Math.abs( distanceY ) > Math.abs( distanceX ) )
    		{
		    	// e1 is the gesture's first event, so diff is the total offset since touch-down,
		    	// for example a down at y 500 and a current y of 420 give 80.
		    	int diff = Math.round( e1.getY() - e2.getY() );
		    	this.activity.scrollVertically( 0, diff );
		    	 
		    	this.scrolling = true;
		    	this.distanceX = Math.abs( distanceX );
		    	this.distanceY = Math.abs( distanceY );
		    	scrollConsumed = true;
    		}
    		else
    		{
    			// A horizontal step clears the saved state, so a fling that follows it can rotate
    			// the image.
    			this.scrolling = false;
    			this.distanceX = 0.0f;
    			this.distanceY = 0.0f;
    		}
    	}
    	catch ( Exception e )
    	{
    		// If scrolling throws, the state resets the same way and the scroll is reported as not
    		// consumed.
    		this.scrolling = false;
    		this.distanceX = 0.0f;
    		this.distanceY = 0.0f;
    	}
    	
    	return scrollConsumed;
    }
    
    @Override
	public final boolean onSingleTapConfirmed( MotionEvent e )
    {
    	Log.w( "MyGestureDetector", "onSingleTapConfirmed detected....");
    	
    	// No dialog is shown once the activity is finishing.
    	if ( !this.activity.isFinishing() )
    	{
    		// the page's zoom dialog, showing the pictures from the current one on
    		this.activity.showDialog( 16 );
    	}
    	
    	return true;
    }
    
}
