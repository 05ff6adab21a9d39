package com.telbero.android.controller.callback;

import android.app.Fragment;

/**
 * Receives a code entered in a dialog, with the fragment that opened the dialog (or null).
 */
public interface FragmentCallback {
	/**
	 * sourceFragment is null when no fragment opened the dialog.
	 */
	void showFragment(String code, Fragment sourceFragment);
}
