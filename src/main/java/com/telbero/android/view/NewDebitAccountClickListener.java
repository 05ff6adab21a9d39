/*
 * Forwards each click to the page's jumpToNewDebitAccount, handing on the clicked view unchanged.
 */
package com.telbero.android.view;

import android.view.View;

final class NewDebitAccountClickListener implements View.OnClickListener {
	private PaymentPage page;
	
	NewDebitAccountClickListener(final PaymentPage page) {
		this.page = page;
	}
	@Override
	public final void onClick(final View view) {
		page.jumpToNewDebitAccount(view);
		
	}
}
