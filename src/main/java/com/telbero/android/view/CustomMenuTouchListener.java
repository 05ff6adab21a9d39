package com.telbero.android.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * This touch listener consumes all touches. On a view tagged "custom_menu" it calls
 * {@link TelberoActivity#setCustomMenuVisible(boolean)} while the custom menu is visible.
 * 
 */

final class CustomMenuTouchListener implements View.OnTouchListener {

	/**
	 * An instance of the enclosing {@link TelberoActivity}
	 */
	private TelberoActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *        A reference to the enclosing {@link TelberoActivity}
	 */
	CustomMenuTouchListener(TelberoActivity activity) {
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		String tag = (String) v.getTag();
		// Only a view tagged "custom_menu" reacts, and only while the custom menu is visible.
		if ((tag != null && tag.equals("custom_menu")) && activity.isCustomMenuVisible()) {
			activity.toggleCustomMenu(true);
		}
		// Every touch is reported as consumed, so no touch reaches the view's own handling.
		return true;
	}
}
