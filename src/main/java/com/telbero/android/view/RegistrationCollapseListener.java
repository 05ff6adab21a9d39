/*
 * Listens to the collapse animation of the registration page's alternative address view and acts
 * only once that animation ends.
 */
package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the alternative address view once its collapse animation ends.
 */
final class RegistrationCollapseListener implements Animation.AnimationListener {

	private RegistrationPage page;

	RegistrationCollapseListener(RegistrationPage page) {
		this.page = page;
	}

	@Override
	public final void onAnimationStart(Animation animation) { }

	@Override
	public final void onAnimationRepeat(Animation animation) { }

	@Override
	public final void onAnimationEnd(Animation animation) {
		// The finished animation is cleared before hiding, so the view holds no animation when it
		// is shown again.
		this.page.alternativeAddressView.clearAnimation();
		this.page.alternativeAddressView.setVisibility(View.GONE);
	}

}
