package com.telbero.android.controller;

import android.view.View;

/**
 * Callback that receives the view on which an action occurred.
 */
public interface ViewActionListener {
	
	/**
	 * Handles an action that occurred on a certain view.
	 * 
	 * @param view
	 *            The corresponding view.
	 */
	void onViewAction(View view);
	
}
