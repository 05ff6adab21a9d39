/*
 * Toggles address editing on the given AddressPage whenever the bound view is clicked; the handler
 * argument is never kept.
 */
package com.telbero.android.view;

import android.view.View;

final class AddressPageActionClickListener implements View.OnClickListener {
	private AddressPage page;
	
	AddressPageActionClickListener (AddressPageHandler handler, AddressPage page) {
		this.page = page;
	}
	
	public final void onClick (View v) {
		// show options dialog
		this.page.toggleAddressEditing();
	}
}
