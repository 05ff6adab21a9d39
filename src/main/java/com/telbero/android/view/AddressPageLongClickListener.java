/*
 * Long-press listener that toggles address editing only when the page has an addressManager; it
 * returns true in both cases, consuming the press.
 */
package com.telbero.android.view;

import android.view.View;

final class AddressPageLongClickListener implements View.OnLongClickListener {
	private AddressPage page;
	
	AddressPageLongClickListener (AddressPageHandler handler, AddressPage page) {
		this.page = page;
	}
	
	public final boolean onLongClick (View v) {
		if (this.page.addressManager != null) {
			// show options dialog
			this.page.toggleAddressEditing();
		}
		return true;
	}
}
