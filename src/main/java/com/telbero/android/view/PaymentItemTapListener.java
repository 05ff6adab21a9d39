/*
 * Hands the tapped view to the page's selectItem on each click.
 */
package com.telbero.android.view;

import android.view.View;

final class PaymentItemTapListener implements View.OnClickListener {
	private PaymentPage page;
	
	PaymentItemTapListener(final PaymentPage page) {
		this.page = page;
	}
	
	@Override
	public final void onClick(final View view) {
		page.selectItem(view);
	}

}
