package com.telbero.android.view;

import android.content.DialogInterface;

/**
 * listener that does nothing on a dialog button click
 * 
 */
final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	
	EmptyDialogClickListener(MarketplacesPage page) {
	}
	/**
	 * Closes the dialog without any further action.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
