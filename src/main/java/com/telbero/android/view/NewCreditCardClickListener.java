/*
 * Forwards each click, together with the clicked view, to the page's jumpToNewCreditCard.
 */
package com.telbero.android.view;

import android.view.View;

final class NewCreditCardClickListener implements View.OnClickListener {
	private PaymentPage page;

	NewCreditCardClickListener(final PaymentPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(final View view) {
		page.jumpToNewCreditCard(view);
	}

}
