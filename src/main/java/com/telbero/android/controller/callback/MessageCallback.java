package com.telbero.android.controller.callback;

import android.view.View;

/**
 * Told which cart item, favourite or coupon a delete dialog removed.
 */
public interface MessageCallback {

	void showMessage(CharSequence itemId);

	void showMessageAt(CharSequence itemId, View view);

	void showTitle(CharSequence couponId);

	/**
	 * Being varargs, itemIds may be empty.
	 */
	void showMessages(boolean longDuration, CharSequence... itemIds);

	/**
	 * Like showMessages, with the view passed along.
	 */
	void showMessagesWithView(boolean longDuration, View view, CharSequence... itemIds);
}
