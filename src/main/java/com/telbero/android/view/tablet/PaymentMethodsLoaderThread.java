/*
 * A background thread that loads the user's default address through the page's connection service,
 * copies that address's payment methods into the page's payments list and selects the one equal to
 * the address's default method. It then sends 0 to the payment view's handler and 4 to the page's
 * activity handler.
 */
package com.telbero.android.view.tablet;

import com.telbero.android.model.UserPaymentMethod;

final class PaymentMethodsLoaderThread extends Thread {

	private TabletRegistrationPage$RegistrationPaymentView paymentView;
	
	PaymentMethodsLoaderThread(final TabletRegistrationPage$RegistrationPaymentView paymentView) {
		super();
		this.paymentView = paymentView;
	}

	@Override
	public final void run() {

		this.setPriority(this.getPriority() + 1);

			this.paymentView.page.shippingAddress = this.paymentView.page.connectionService.getUserSpiInfos(this.paymentView.page.cacheDatabase)
					.getDefaultAddress();

			UserPaymentMethod selected = this.paymentView.page.shippingAddress.getDefaultPaymentMethod();
			// Clearing first stops repeated loads from adding the same methods twice.
			this.paymentView.page.payments.clear();

			for (int i = 0; i < this.paymentView.page.shippingAddress.getPaymentMethodCount(); i++) {
				UserPaymentMethod payment = this.paymentView.page.shippingAddress
						.getPaymentMethod(i);
				this.paymentView.page.payments.add(payment);

				// If several methods are equal to the default, the last one wins. If none is,
				// selectedPayment keeps its earlier value.
				if (payment.equals(selected)) {
					this.paymentView.selectedPayment = payment;
				}
			}
			this.paymentView.handler.sendEmptyMessage(0);
			this.paymentView.page.activityHandler.sendEmptyMessage(4);

	}
}
