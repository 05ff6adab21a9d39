/*
 * A click listener that hands the pressed view to the payment view's selectView, which works out
 * the selection from that view. It behaves the same as the other two payment click listeners.
 */
package com.telbero.android.view.tablet;

import android.view.View;

final class PaymentSecondaryClickListener implements View.OnClickListener{

	private TabletRegistrationPage$RegistrationPaymentView paymentView;
	
	PaymentSecondaryClickListener(final TabletRegistrationPage$RegistrationPaymentView paymentView) {
		super();
		this.paymentView = paymentView;
	}

	@Override
	public final void onClick(final View pressedView) {
		this.paymentView.selectView(pressedView);
		
	}

}
