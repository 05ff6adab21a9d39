package com.telbero.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

@TargetApi(9)
public class MyScrollView extends ScrollView {

	/*
	 * These variables are for the extended horizontal touch handler, to handle
	 * left-right swipe behaviour
	 */
	private boolean useExtendedTouchHandling;
	private float lastX;
	private float lastY;
	private float horizontalMovement;
	private float verticalMovement;

	public MyScrollView(final Context context) {
		this(context, null);
	}

	public MyScrollView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	public MyScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
			this.setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	/**
	 * If extended touch handling is activated, this scroll view will prevent
	 * scrolling if it
	 * detects that the user swiped horizontal and not vertical on the screen.
	 * When the user
	 * scolls horizontal and not vertical, the swipe action will be passed along
	 * to any
	 * underlying view controller.
	 * 
	 * By default this switch is always turned off!
	 * 
	 * @param useExtendedTouchHandling
	 *                True when the extended touch handling should be used,
	 *                otherwise false
	 */
	public void setUseExtendedTouchHandling(final boolean useExtendedTouchHandling) {
		this.useExtendedTouchHandling = useExtendedTouchHandling;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ScrollView#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		boolean ret;

		if (!this.useExtendedTouchHandling) {
			ret = super.onInterceptTouchEvent(ev);
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Movement totals restart at each touch down. A gesture is classified by its total
				// absolute travel on each axis, not by its net displacement.
				this.verticalMovement = this.horizontalMovement = 0;
				this.lastX = ev.getX();
				this.lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float x = ev.getX();
				final float y = ev.getY();
				this.horizontalMovement += Math.abs(x - this.lastX);
				this.verticalMovement += Math.abs(y - this.lastY);

				this.lastX = x;
				this.lastY = y;

				// If moving horizontal the touch is left to the
				// underlying views
				if (this.horizontalMovement > this.verticalMovement) {
					ret = false;
					return ret;
				}
				break;
			}
			// Down events and mostly vertical moves still go through the normal ScrollView
			// interception.
			ret = super.onInterceptTouchEvent(ev);
		}
		return ret;
	}
}
