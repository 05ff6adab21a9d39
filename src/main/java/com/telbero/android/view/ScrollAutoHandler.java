/*
 * Handler that, on each message, scrolls a horizontal scroll view by one screen width forward or
 * back, bouncing between its ends; the direction is kept between messages in scrollForward.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class ScrollAutoHandler extends Handler {

	private WeakReference reference;
	private boolean scrollForward = true;
	
	ScrollAutoHandler(MyHorizontalScrollView scrollView) {
		reference = new WeakReference(scrollView);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		
		// The view is read once from the weak reference; nothing is done once it is gone.
		MyHorizontalScrollView scrollView = (MyHorizontalScrollView) reference.get();
		if (scrollView == null) {
			return;
		}
		int mFirstVisibleItem = scrollView.firstVisibleItem;
		int mVisibleItemCount = scrollView.visibleItemCount;
	    int mTotalItemCount = scrollView.adapter.getCount();
	    
	    View contentView = scrollView.content.getChildAt(0);
	    
	    // At the left edge the direction turns forward; when the visible items reach the
	    // second-to-last index it turns back, and otherwise it stays. Example: first 7, visible 3,
	    // total 11 gives 10 >= 10, so it scrolls back.
	    if (contentView.getLeft() == 0) {
	    	scrollForward = true;
	    } else if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount - 1) {
	    	scrollForward = false;
	    }
	    
	    if (scrollForward) {
	    	scrollView.smoothScrollBy((int) TelberoActivity.screenWidth, 0);
	    } else {
	    	scrollView.smoothScrollBy((int) TelberoActivity.screenWidth * -1, 0);
	    }
	    
	}
	
}
