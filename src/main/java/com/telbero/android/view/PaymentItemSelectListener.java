/*
 * Each click calls the page's selectItem with the view that was clicked.
 */
package com.telbero.android.view;

import android.view.View;

final class PaymentItemSelectListener implements View.OnClickListener {
	private PaymentPage page;
	
	PaymentItemSelectListener(final PaymentPage page) {
		this.page = page;
	}
	@Override
	public final void onClick(final View view) {
		page.selectItem(view);
		
	}

}
