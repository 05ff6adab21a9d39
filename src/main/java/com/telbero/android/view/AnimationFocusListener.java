/*
 * Shows a view when an animation starts and gives it focus when the animation ends, so the view is
 * already visible before it takes focus.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

final class AnimationFocusListener implements Animation.AnimationListener {
	private View view;

	AnimationFocusListener(ProductDetailsPage activity, View view) {
		this.view = view;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		view.requestFocus();
	}
}
