/*
 * Drives the alternative address view through an animation. The view is made visible when the
 * animation starts, and the animation is removed from it when the animation ends.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

final class RegistrationAnimationListener implements Animation.AnimationListener {

	private RegistrationPage page;

	RegistrationAnimationListener(RegistrationPage page) {
		this.page = page;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		// The view is made visible at the start so the animation plays on a view that can be seen.
		this.page.alternativeAddressView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Clearing the animation keeps the view from being redrawn with the animation's end state.
		this.page.alternativeAddressView.clearAnimation();
	}

}
