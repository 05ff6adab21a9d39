package com.telbero.android.view;

import android.content.DialogInterface;
import android.view.ViewGroup;

/**
 * This listener animates the removal of the selected entry of the payment list after the dialog
 * has been confirmed.
 * 
 */
final class AddressPageAnimateClickListener implements DialogInterface.OnClickListener {
	/**
	 * A reference to the parent {@link AddressPage}
	 */
	private AddressPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the parent {@link AddressPage}
	 */
	AddressPageAnimateClickListener(AddressPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android .content.DialogInterface,
	 * int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Here selectedEntryId is a view id looked up in the payment list; 0 means no entry.
		if (page.selectedEntryId != 0) {
			page.shrinkAnimation.setAnimationListener(new AddressAnimationListener(page, ((ViewGroup) page.paymentListBox
					.findViewById(page.selectedEntryId))));
			((ViewGroup) page.paymentListBox.findViewById(page.selectedEntryId))
					.startAnimation(page.shrinkAnimation);
		}
	}
}
