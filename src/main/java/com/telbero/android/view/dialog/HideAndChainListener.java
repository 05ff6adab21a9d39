/*
 * Animation listener that keeps the login fields visible while the animation runs, then hides them
 * at the end and starts the owner's fade-in on the login-or-registration wrapper, chaining the two
 * animations.
 */
package com.telbero.android.view.dialog;

import android.view.View;
import android.view.animation.Animation;

final class HideAndChainListener implements Animation.AnimationListener {
	private LoginDialog owner;

	HideAndChainListener(LoginDialog owner){
		this.owner=owner;
	}

	public final void onAnimationEnd(final Animation animation) {
		owner.loginFieldsWrapper.setVisibility(View.GONE);
		owner.loginOrRegistrationWrapper.startAnimation(owner.fadeInWrapperAnimation);
	}

	public final void onAnimationRepeat(final Animation animation) {}

	public final void onAnimationStart(final Animation animation) {
		owner.loginFieldsWrapper.setVisibility(View.VISIBLE);
	}

}
