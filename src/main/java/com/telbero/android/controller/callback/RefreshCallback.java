package com.telbero.android.controller.callback;

/**
 * A page that reloads its data when the app asks it to show current data.
 */
public interface RefreshCallback {
	/**
	 * Called whenever the page should reload and show current data.
	 */
	void refresh();
}
