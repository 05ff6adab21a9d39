package com.telbero.android.view;

import android.content.DialogInterface;

/**
 * This listener calls {@link ProductDetailsPage#showCartMenu} when a dialog button is clicked.
 * 
 */
final class ProductDetailsDialogClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * A reference to the ProductDetailsPage this event listener belongs to
	 */
	private ProductDetailsPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        The reference to the ProductDetailsPage.
	 */
	ProductDetailsDialogClickListener(ProductDetailsPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 * int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any dialog button reopens the cart menu with its first argument false, keeping the
		// page's current back navigation setting.
		page.startPaypalCheckout(false, page.buildCartItems());
	}
}
