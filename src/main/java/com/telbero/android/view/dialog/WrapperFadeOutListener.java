package com.telbero.android.view.dialog;

import android.view.View;
import android.view.animation.Animation;

/**
 * After hiding the login-or-registration wrapper, starts the fade-in of the login fields, chaining
 * the two animations.
 */
final class WrapperFadeOutListener implements Animation.AnimationListener {
	private LoginDialog owner;

	WrapperFadeOutListener(LoginDialog owner) {
		this.owner = owner;
	}

	public final void onAnimationEnd(final Animation animation) {
		// GONE frees the wrapper's space before the login fields fade in.
		owner.loginOrRegistrationWrapper.setVisibility(View.GONE);
		owner.loginFieldsWrapper.startAnimation(owner.fadeInFieldsAnimation);
	}

	public final void onAnimationRepeat(final Animation animation) {}

	public final void onAnimationStart(final Animation animation) {
		// The wrapper is kept visible so the fade-out can be seen.
		owner.loginOrRegistrationWrapper.setVisibility(View.VISIBLE);
	}

}
