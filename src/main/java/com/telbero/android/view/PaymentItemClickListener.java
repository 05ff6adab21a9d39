/*
 * Passes every click, with the clicked view, to the page's selectItem.
 */
package com.telbero.android.view;

import android.view.View;

final class PaymentItemClickListener implements View.OnClickListener {
	private PaymentPage page;
	
	PaymentItemClickListener(final PaymentPage page) {
		this.page = page;
	}
	@Override
	public final void onClick(final View view) {
		page.selectItem(view);
				
	}
}
