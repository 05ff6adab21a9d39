package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Keeps the activity's animationRunning flag true for the length of the animation.
 */
final class TelberoAnimationListener implements Animation.AnimationListener {

	private TelberoActivity activity;

	TelberoAnimationListener(TelberoActivity activity) { 
		this.activity = activity; 
	}

	@Override
    public final void onAnimationStart(Animation animation) {
		this.activity.animationRunning = true;
		// The drawing cache is on only while the animation runs.
		this.activity.animatedView.setDrawingCacheEnabled(true);
	}

	@Override
    public final void onAnimationRepeat(Animation animation) { }

	@Override
    public final void onAnimationEnd(Animation animation) {
		this.activity.animatedView.setDrawingCacheEnabled(false);
		// Unless keepVisible is set, the view is hidden once the animation ends.
		if(!this.activity.keepVisible) this.activity.animatedView.setVisibility(View.GONE);
		this.activity.animationRunning = false;
	}

}
