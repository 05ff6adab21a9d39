package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Scrolls back and forth by one screen width on each message, turning around at the ends.
 */
final class ScrollAutoHandler extends Handler {

	private WeakReference reference;
	private boolean scrollForward = true;
	
	ScrollAutoHandler(MyHorizontalScrollView scrollView) {
		reference = new WeakReference(scrollView);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		// The view is read from the weak reference without a null check.
		int mFirstVisibleItem = ((MyHorizontalScrollView) reference.get()).firstVisibleItem;
		int mVisibleItemCount = ((MyHorizontalScrollView) reference.get()).visibleItemCount;
	    int mTotalItemCount = ((MyHorizontalScrollView) reference.get()).adapter.getCount();
	    
	    View contentView = ((MyHorizontalScrollView) reference.get()).content.getChildAt(0);
	    
	    // The direction turns forward at the left edge, and backward once the visible items reach
	    // the second-to-last one; for example, first 7 plus 3 visible is at least 10 of 11.
	    if (contentView.getLeft() == 0) {
	    	scrollForward = true;
	    } else if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount - 1) {
	    	scrollForward = false;
	    }
	    
	    if (scrollForward) {
	    	((MyHorizontalScrollView) reference.get()).smoothScrollBy((int) TelberoActivity.screenWidth, 0);
	    } else {
	    	((MyHorizontalScrollView) reference.get()).smoothScrollBy((int) TelberoActivity.screenWidth * -1, 0);
	    }
	    
	}
	
}
