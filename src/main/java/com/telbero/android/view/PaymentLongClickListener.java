/*
 * A long click calls updateDeletableEntries only once addressManager is loaded, and returns true
 * so the long click counts as consumed either way.
 */
package com.telbero.android.view;

import android.view.View;

final class PaymentLongClickListener implements View.OnLongClickListener {
	private PaymentPage page;
	
	PaymentLongClickListener(final PaymentPage page) {
		this.page = page;
	}
	@Override
	public final boolean onLongClick(final View view) {
		if (page.addressManager != null) {
			page.updateDeletableEntries();
		}
		return true;
	}

}
