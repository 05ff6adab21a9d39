/*
 * A WebView that turns off over-scroll on Gingerbread or later outside the layout editor, and that
 * drops focus requests for a focused child that is itself a WebView.
 */
package com.telbero.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MyWebView extends WebView {

	public MyWebView(final Context context) {
		this(context, null);
	}

	public MyWebView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
		}
	}

	public MyWebView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(ViewGroup.OVER_SCROLL_NEVER);
		}
	}

	@Override
	public void requestChildFocus(final View child, final View focused) {
		// For such a request the superclass is not called, so ancestors are not told of the focus
		// change.
		if (!(focused instanceof WebView)) {
			super.requestChildFocus(child, focused);
		}
	}
}
