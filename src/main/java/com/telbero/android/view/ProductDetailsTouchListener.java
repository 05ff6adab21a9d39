package com.telbero.android.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Closes the cart menu of the {@link ProductDetailsPage} when the user touches its scroll content;
 * the touch itself goes on to the scroll view.
 */
final class ProductDetailsTouchListener implements View.OnTouchListener {

	private ProductDetailsPage page;

	ProductDetailsTouchListener(ProductDetailsPage page) {
		this.page = page;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN toggles, so one gesture closes the menu once.
		if (event.getAction() == MotionEvent.ACTION_DOWN && page.isCartMenuVisible()) {
			page.toggleCartMenu();
		}
		// Returning false leaves the touch to the scroll view.
		return false;
	}
}
