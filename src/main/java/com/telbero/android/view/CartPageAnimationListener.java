/*
 * Animation listener for the cart page that, when the animation ends, shows a toast with the
 * removed-favorite text, starts a checkout session thread for the page and refreshes its custom
 * menu.
 */
package com.telbero.android.view;

import android.view.animation.Animation;
import android.widget.Toast;

import com.telbero.android.app12535.R;

final class CartPageAnimationListener implements Animation.AnimationListener {

	private CartPage self;
	
	CartPageAnimationListener(CartPage cartPage) {
		this.self = cartPage;
	}
	
	/**
	 * Start and repeat events need no action.
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		
		Toast.makeText(self, self.getResources().getString(R.string.favorite_removed), Toast.LENGTH_LONG).show();
		
		new CheckoutSessionThread(self).start();
		
		self.updateCustomMenu();
	}
	
}
