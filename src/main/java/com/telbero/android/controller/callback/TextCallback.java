package com.telbero.android.controller.callback;

/**
 * Receives a text entered in a dialog, such as a new mail address.
 */
public interface TextCallback {
	/**
	 * Receives the text as it was entered in the dialog.
	 */
	void showText(CharSequence text);
}
