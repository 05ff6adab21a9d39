/*
 * Animation listener that makes the owner's login-or-registration wrapper visible when the
 * animation starts, so the animation can be seen; ending or repeating leaves visibility unchanged.
 */
package com.telbero.android.view.dialog;

import android.view.View;
import android.view.animation.Animation;

final class ShowSecondaryOnStartListener implements Animation.AnimationListener {
	private LoginDialog owner;

	ShowSecondaryOnStartListener(LoginDialog owner){
		this.owner = owner;
	}

	public final void onAnimationEnd(final Animation animation) {}

	public final void onAnimationRepeat(final Animation animation) {}

	public final void onAnimationStart(final Animation animation) {
		owner.loginOrRegistrationWrapper.setVisibility(View.VISIBLE);
	}

}
