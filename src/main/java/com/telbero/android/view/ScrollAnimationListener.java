/*
 * When the first animation ends, this hides the result views, shows the search input, and starts
 * on the root view the animation stored at construction.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

final class ScrollAnimationListener implements Animation.AnimationListener {
	private Animation animation;
	private BarcodePage page;
	ScrollAnimationListener(BarcodePage page, Animation animation) {
		this.page = page;
		this.animation = animation;
	}
	
	public final void onAnimationEnd(Animation animation) {
		page.resultWrapper.setVisibility(View.GONE);
		page.belowScanButtonBar.setVisibility(View.GONE);
		page.productListView.setVisibility(View.GONE); 
		page.searchButtonWrapper.setVisibility(View.VISIBLE);
		page.rootView.startAnimation(this.animation);
		
		// Focus goes to the search field only after it has been made visible.
		page.searchText.requestFocus();
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
