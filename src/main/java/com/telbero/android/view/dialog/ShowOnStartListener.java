/*
 * Animation listener that makes the owner's login fields visible as the animation starts, so the
 * animation plays on a shown view; ending and repeating change nothing.
 */
package com.telbero.android.view.dialog;

import android.view.View;
import android.view.animation.Animation;

final class ShowOnStartListener implements Animation.AnimationListener {
	private LoginDialog owner;
	
	ShowOnStartListener(LoginDialog owner){
		this.owner=owner;
	}
	
	public final void onAnimationEnd(final Animation animation) {}

	public final void onAnimationRepeat(final Animation animation) {}

	public final void onAnimationStart(final Animation animation) {
		owner.loginFieldsWrapper.setVisibility(View.VISIBLE);
	}

}
