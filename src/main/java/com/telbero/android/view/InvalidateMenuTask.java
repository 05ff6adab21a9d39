/*
 * Wraps the activity's invalidateOptionsMenu call in a Runnable, so it can be posted and run
 * later.
 */
package com.telbero.android.view;

final class InvalidateMenuTask implements Runnable {
	private TelberoActivity activity;
	
	InvalidateMenuTask(final TelberoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.invalidateOptionsMenu();
	}
}
