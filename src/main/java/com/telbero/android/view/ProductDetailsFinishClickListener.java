package com.telbero.android.view;

import android.content.DialogInterface;

/**
 * This listener finishes the page when a dialog button is clicked.
 * 
 */
final class ProductDetailsFinishClickListener implements DialogInterface.OnClickListener {
	
	/**
	 * A reference to the {@link ProductDetailsPage} to finish
	 */
	private ProductDetailsPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        The reference to the {@link ProductDetailsPage}
	 */
	ProductDetailsFinishClickListener(ProductDetailsPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android. content.DialogInterface,
	 * int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every button of the dialog closes the page, whichever button it is.
		page.finish();
	}

}
