package com.telbero.android.view;

import android.content.DialogInterface;

/**
 * A dialog click listener that performs no action.
 * 
 */
final class ProductDetailsNoOpClickListener implements DialogInterface.OnClickListener {

	/**
	 * The page argument is accepted but never stored, so the listener holds no reference to it.
	 */
	@SuppressWarnings("unused")
	ProductDetailsNoOpClickListener(ProductDetailsPage page) {
		// empty on purpose
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android. content.DialogInterface,
	 * int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// empty on purpose
	}

}
