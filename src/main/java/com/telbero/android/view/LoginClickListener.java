/*
 * Sends the user from checkout to login by calling jumpToLogin with null.
 */
package com.telbero.android.view;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {

	private CashpointCheckout checkout;
	LoginClickListener(CashpointCheckout checkout) {
		this.checkout = checkout;
	}
	
	public final void onClick(View v) {
		checkout.jumpToLogin(null);
	}
}
