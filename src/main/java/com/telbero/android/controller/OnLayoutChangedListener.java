package com.telbero.android.controller;

import android.view.View;

/**
 * Told after each layout pass of the view it listens to.
 */
public interface OnLayoutChangedListener {

	/**
	 * Called with the view that was laid out.
	 */
	void onLayoutChanged(View v);
}
