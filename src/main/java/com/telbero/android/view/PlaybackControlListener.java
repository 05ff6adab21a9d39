/*
 * Two no-argument callbacks, named onReset and onUpdate.
 */
package com.telbero.android.view;

interface PlaybackControlListener {
	public void onReset();

	public void onUpdate();
}
