/*
 * Enlarges a view's touch target by expandPx pixels on each side through a TouchDelegate on its
 * parent. Run it after layout, because getHitRect reads the current bounds.
 */
package com.telbero.android.controller;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public final class TouchAreaExpander implements Runnable {
	
	private View view;
	private int expandPx;
	
	public TouchAreaExpander(View view, int expandPx) {
		this.view = view;
		this.expandPx = expandPx;
	}
	
	@Override
	public final void run() {
		Rect delegateArea = new Rect();
		view.getHitRect(delegateArea);
		delegateArea.top -= expandPx;
		delegateArea.bottom += expandPx;
		delegateArea.left -= expandPx;
		delegateArea.right += expandPx;
		TouchDelegate expandedArea = new TouchDelegate(delegateArea, view);
		
		// Any delegate already set on the parent is replaced.
		if (View.class.isInstance(view.getParent())) {
			((View) view.getParent()).setTouchDelegate(expandedArea);
		}
		
	}
	
}
