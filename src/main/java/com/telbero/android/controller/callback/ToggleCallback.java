package com.telbero.android.controller.callback;

/**
 * Told by a paged request whether more pages can be loaded.
 */
public interface ToggleCallback {
	/**
	 * canLoadMore is false once no further page can be loaded.
	 */
	void onToggled(boolean canLoadMore);
}
