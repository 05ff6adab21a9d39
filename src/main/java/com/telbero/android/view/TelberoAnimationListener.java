/*
 * Tracks the custom menu's show and hide animation on the activity. It sets menuAnimating while
 * the animation runs, turns on the drawing cache during the animation, and hides the menu once a
 * fade-out ends.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

final class TelberoAnimationListener implements Animation.AnimationListener {

	private TelberoActivity activity;

	TelberoAnimationListener(TelberoActivity activity) { 
		this.activity = activity; 
	}

	@Override
    public final void onAnimationStart(Animation animation) {
		this.activity.menuAnimating = true;
		// Caching the menu as a bitmap during the animation avoids redrawing its children on every
		// frame.
		this.activity.customMenuLayout.setDrawingCacheEnabled(true);
	}

	@Override
    public final void onAnimationRepeat(Animation animation) { }

	@Override
    public final void onAnimationEnd(Animation animation) {
		this.activity.customMenuLayout.setDrawingCacheEnabled(false);
		// The menu is hidden only after a fade-out. After a fade-in it stays visible.
		if(!this.activity.menuFadingIn) this.activity.customMenuLayout.setVisibility(View.GONE);
		// The flag is cleared last, after the visibility change has been made.
		this.activity.menuAnimating = false;
	}

}
