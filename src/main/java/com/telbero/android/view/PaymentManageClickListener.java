/*
 * Each click calls the page's updateDeletableEntries; the clicked view is not used.
 */
package com.telbero.android.view;

import android.view.View;

final class PaymentManageClickListener implements View.OnClickListener {
	private PaymentPage page;
	
	PaymentManageClickListener(final PaymentPage page) {
		this.page = page;
	}
	@Override
	public final void onClick(final View view) {
		page.updateDeletableEntries();
	}
}
