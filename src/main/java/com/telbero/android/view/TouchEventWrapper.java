package com.telbero.android.view;

import android.view.MotionEvent;

/**
 * Wrapper of a touch event.
 */
public final class TouchEventWrapper extends MotionEventWrapper {
	
	protected TouchEventWrapper(MotionEvent event) {
		super(event);
	}

}
