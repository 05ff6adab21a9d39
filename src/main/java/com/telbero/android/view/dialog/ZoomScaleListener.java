/*
 * Multiplies the dialog's zoomScale by each pinch step's factor and applies the result, e.g.
 * factors 2.0 then 0.5 return to the start.
 */
package com.telbero.android.view.dialog;

import android.view.ScaleGestureDetector;

final class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private ImageZoomDialog zoomState;
	
	ZoomScaleListener(final ImageZoomDialog _zoomState) {
		zoomState	= _zoomState;
	}
	
	public boolean onScale(final ScaleGestureDetector detector) {
		zoomState.zoomScale	*= detector.getScaleFactor();
		
		// skalieren verarbeiten
		zoomState.imageView.zoomTo(zoomState.zoomScale);
		zoomState.skipPan	= true;
		
		String message	= "mScaleFactor      = " + zoomState.zoomScale;
		// Returning true makes the detector treat the factor as used, so the next factor is
		// measured from this step.
		return true;
	}
}
