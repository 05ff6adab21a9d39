package com.telbero.android.view;

import android.os.CountDownTimer;

/**
 * Closes the cart menu of the {@link ProductDetailsPage} when it has stayed open untouched until
 * the countdown ends.
 */
final class ProductDetailsIdleTimer extends CountDownTimer {

	private ProductDetailsPage page;

	ProductDetailsIdleTimer(ProductDetailsPage page, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.page = page;
	}

	@Override
	public final void onFinish() {
		// Skipped when the menu is already closed, since toggling would open it again, and when
		// the page is finishing.
		if (!page.isFinishing() && page.isCartMenuVisible()) {
			page.toggleCartMenu();
		}
	}

	@Override
	public final void onTick(long millisUntilFinished) {
	}
}
