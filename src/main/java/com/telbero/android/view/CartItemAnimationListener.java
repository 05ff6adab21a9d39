package com.telbero.android.view;

import android.view.animation.Animation;
import android.widget.Toast;

import com.telbero.android.app12535.R;

/**
 * When the removed cart item has faded out, it tells the user and loads the changed cart again.
 */
final class CartItemAnimationListener implements Animation.AnimationListener {

	private CartPage self;

	CartItemAnimationListener(CartPage cartPage) {
		this.self = cartPage;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Runs when the fade ends, so the toast comes after the row has vanished.
		Toast.makeText(self, self.getResources().getString(R.string.cart_itemRemoved), Toast.LENGTH_LONG).show();

		// Reloads the cart so the list no longer holds the item.
		self.refresh();
	}

}
