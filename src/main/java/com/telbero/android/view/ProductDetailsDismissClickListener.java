package com.telbero.android.view;

import android.view.View;

/**
 * This listener dismisses the free input request dialog of the activity.
 * 
 */
final class ProductDetailsDismissClickListener implements View.OnClickListener {
	/**
	 * A reference to the ProductDetailsPage this event listener belongs to
	 */
	private ProductDetailsPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the calling ProductDetailsPage
	 */
	ProductDetailsDismissClickListener(ProductDetailsPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {

		// Dismissal is skipped while the page is finishing.
		if (!page.isFinishing()) {
			page.freeTextDialog.dismiss();
		}
	}
}
