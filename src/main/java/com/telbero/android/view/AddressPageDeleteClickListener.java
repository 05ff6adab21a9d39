package com.telbero.android.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * This listener animates the removal of the selected entry of the address list after the dialog
 * has been confirmed.
 * 
 */
final class AddressPageDeleteClickListener implements DialogInterface.OnClickListener {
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
	AddressPageDeleteClickListener(AddressPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android .content.DialogInterface,
	 * int)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// selectedEntryId first serves as a child index and is then replaced by the entry's
		// productId tag.
		View selectedView = page.addressListBox.getChildAt(page.selectedEntryId);
		page.selectedEntryId = (Integer) selectedView.getTag(com.telbero.android.app12535.R.id.productId);
		// Id 0 counts as no entry, so nothing is animated.
		if (page.selectedEntryId != 0) {
			// Removal is left to the listener attached to the shared shrink animation.
			page.shrinkAnimation.setAnimationListener(new AddressAnimationListener(page, selectedView));
			selectedView.startAnimation(page.shrinkAnimation);
		}
	}
}
