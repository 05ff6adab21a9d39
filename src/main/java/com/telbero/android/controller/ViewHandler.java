package com.telbero.android.controller;

import android.view.View;

/**
 * Callback that receives the view to be handled.
 */
public interface ViewHandler {
	
	/**
	 * Handles the specified view.
	 * 
	 * @param view
	 *            The specified view.
	 */
	void onViewHandled(View view);
	
}
