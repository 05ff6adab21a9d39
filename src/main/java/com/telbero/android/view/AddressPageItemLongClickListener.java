/*
 * Long-press listener that toggles address editing on its AddressPage only when the page's
 * addressManager is set, and returns true either way so the press is consumed.
 */
package com.telbero.android.view;

import android.view.View;

final class AddressPageItemLongClickListener implements View.OnLongClickListener {
	private AddressPage page;
	
	AddressPageItemLongClickListener (AddressPageHandler handler, AddressPage page) {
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
