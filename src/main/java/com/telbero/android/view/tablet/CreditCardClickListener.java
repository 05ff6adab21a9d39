/*
 * A click listener that passes the pressed view to the owning payment view's page through
 * jumpToNewCreditCard, so the page decides what opens.
 */
package com.telbero.android.view.tablet;

import android.view.View;

final class CreditCardClickListener implements View.OnClickListener{

	private TabletRegistrationPage$RegistrationPaymentView paymentView;
	
	CreditCardClickListener(final TabletRegistrationPage$RegistrationPaymentView paymentView) {
		super();
		this.paymentView = paymentView;
	}

	@Override
	public final void onClick(final View pressedView) {
		this.paymentView.page.jumpToNewCreditCard(pressedView);
		
	}

}
