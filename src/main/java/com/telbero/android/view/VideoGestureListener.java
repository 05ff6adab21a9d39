/*
 * Consumes the double taps and down events of a video view's gestures without acting on them.
 */
package com.telbero.android.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
	VideoGestureListener(MyVideoView videoView) {
	}
	@Override
	public final boolean onDoubleTap(final MotionEvent event) {
		String message = "Tapped at: (" + event.getX() + "," + event.getY() + ")";
		return true;
	}

	@Override
	public final boolean onDown(final MotionEvent event) {
		// Returning true marks the down event as handled.
		return true;
	}
}
