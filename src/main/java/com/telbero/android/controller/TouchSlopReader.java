package com.telbero.android.controller;

import android.view.ViewConfiguration;

/**
 * Wrapper für das Auslesen der Bewegungskonstanten des Nutzers
 */
class TouchSlopReader {

	public int getTouchSlop(ViewConfiguration config) {
		// Scaled to the device density, so the value is in pixels.
		return config.getScaledTouchSlop();
	}

}
