package com.telbero.android.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * This animation listener controls the drawing cache and the animation flag of the
 * {@link ProductDetailsPage#cartMenuContainer} while an animation is running.
 * 
 */
final class ProductDetailsAnimationListener implements Animation.AnimationListener {

	/**
	 * A reference to the ProductDetailsPage this listener refers to
	 */
	private ProductDetailsPage page;

	/**
	 * If false, the {@link ProductDetailsPage#cartMenuContainer} is hidden by the end of the
	 * animation
	 */
	private boolean hideOnEnd;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the {@link ProductDetailsPage} this listener refers to
	 * @param hideOnEnd
	 *        If false, the {@link ProductDetailsPage#cartMenuContainer} is hidden by the end of
	 *        the animation
	 */
	ProductDetailsAnimationListener(ProductDetailsPage page, boolean hideOnEnd) {
		this.page = page;
		this.hideOnEnd = hideOnEnd;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view
	 * .animation.Animation)
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(Animation animation) {
		page.cartMenuContainer.setDrawingCacheEnabled(false);
		// Inverted on purpose: a false hideOnEnd is what removes the container from layout with
		// GONE.
		if (!hideOnEnd) {
			page.cartMenuContainer.setVisibility(View.GONE);
		}
		// Cleared last, after visibility is settled, so the page sees no animation running until
		// the end state is in place.
		page.animating = false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		page.animating = true;
		// The drawing cache is enabled only while the container animates, so the animated frames
		// can draw from a cached bitmap.
		page.cartMenuContainer.setDrawingCacheEnabled(true);
	}
}
