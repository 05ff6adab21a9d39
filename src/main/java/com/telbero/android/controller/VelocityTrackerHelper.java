package com.telbero.android.controller;

import android.view.VelocityTracker;

/**
 * Provides a helper method for {@link VelocityTracker#getYVelocity()}.
 *
 */
public final class VelocityTrackerHelper {

	/**
	 * Created once in the static initializer and shared by all callers.
	 */
	private static YVelocityReader helper;

	static {
		helper = new YVelocityReader();
	}
	
	/**
	 * Returns the Y velocity of the given tracker; the index is not used.
	 * @param velocityTracker The VelocityTracker object
	 * @return the velocity
	 */
	public static float getVerticalVelocity(VelocityTracker velocityTracker, int index) {		
		// The caller must call computeCurrentVelocity on the tracker first for the value to be
		// current.
		return helper.readYVelocity(velocityTracker);
	}
	
}
