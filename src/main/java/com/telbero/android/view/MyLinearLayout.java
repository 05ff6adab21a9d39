/*
 * Lays out its children like a normal LinearLayout, then passes itself to an
 * OnLayoutChangedListener after every layout pass. Over-scroll is turned off on Gingerbread or
 * later; the plain-context constructor skips the edit-mode check.
 */
package com.telbero.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.telbero.android.controller.OnLayoutChangedListener;

public class MyLinearLayout extends LinearLayout {

	private OnLayoutChangedListener listener = null;

	/**
	 * Only the listener-taking constructor sets the listener. With the other two it stays null
	 * until setMyOnLayoutChangeListener is called, and until then every layout logs an error.
	 */
	public MyLinearLayout(final Context context) {
		super(context);
		if (TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	public MyLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	public MyLinearLayout(final Context context, final OnLayoutChangedListener listener) {
		super(context);
		this.listener = listener;
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// The listener runs after super.onLayout, so the child positions and sizes it reads are
		// already final.
		super.onLayout(changed, left, top, right, bottom);
		if (this.listener != null) {
			this.listener.onLayoutChanged(this);
		} else {
			Log.e("MyLinearLayout", "onLayoutChangeListener is NULL!!!!!!!!!!");
		}
	}

	public void setMyOnLayoutChangeListener(final OnLayoutChangedListener listener) {
		this.listener = listener;
	}
}
