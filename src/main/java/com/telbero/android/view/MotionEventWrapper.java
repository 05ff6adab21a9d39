package com.telbero.android.view;

import android.view.MotionEvent;

/**
 * Wrapper class to handle both Motion- and TouchEvents across several platform versions
 */
public class MotionEventWrapper {

	private MotionEvent event;

	/**
	 * Use obtain so the richer TouchEventWrapper is chosen when the platform supports it.
	 */
	protected MotionEventWrapper(final MotionEvent event) {
		this.event = event;
	}

	public static MotionEventWrapper obtain(final MotionEvent event) {

		MotionEventWrapper eventWrapper = null;

		try {
			// if available, use TouchEventWrapper
			eventWrapper = new TouchEventWrapper(event);
		} catch (final VerifyError le) {
			eventWrapper = new MotionEventWrapper(event);
		}

		return eventWrapper;
	}

	public final int getAction() {
		return event.getAction();
	}

	public final float getX() {
		return event.getX();
	}

	public final float getY() {
		return event.getY();
	}
}
