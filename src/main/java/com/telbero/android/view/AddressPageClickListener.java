/*
 * Click listener that toggles address editing on its AddressPage; the constructor keeps only the
 * page and ignores the handler.
 */
package com.telbero.android.view;

import android.view.View;

final class AddressPageClickListener implements View.OnClickListener {
	private AddressPage page;
	
	AddressPageClickListener (AddressPageHandler handler, AddressPage page) {
		this.page = page;
	}
	
	public final void onClick (View v) {
		// show options dialog
		this.page.toggleAddressEditing();
	}
}
