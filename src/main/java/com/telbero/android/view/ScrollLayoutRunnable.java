/*
 * Asks the given scroll view for a new layout pass each time it runs.
 */
package com.telbero.android.view;

final class ScrollLayoutRunnable implements Runnable {
	private MyHorizontalScrollView scrollView;
	
	ScrollLayoutRunnable(MyHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		scrollView.requestLayout();
	}
	
}
