/*
 * Reads the vertical velocity from a VelocityTracker for VelocityTrackerHelper.
 */
package com.telbero.android.controller;

import android.view.VelocityTracker;

class YVelocityReader {
	
	public float readYVelocity(VelocityTracker velocityTracker) {
		return velocityTracker.getYVelocity();
	}
	
}
