package com.telbero.android.view.catalogView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the catalog viewer whose swiping can be switched off, so that a zoomed page can be
 * panned without turning the page.
 */
public class MyCatalogViewPager extends ViewPager {

	/**
	 * Swiping is on by default.
	 */
	private boolean dragable = true;

	public MyCatalogViewPager(Context context) {
		super(context);
	}

	public MyCatalogViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setIsDragable(boolean dragable) {
		this.dragable = dragable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When switched off, the pager neither takes nor handles touches, so they stay with the
		// zoomed page.
		return dragable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return dragable && super.onTouchEvent(event);
	}
}
