package com.telbero.android.view;

import android.view.ViewGroup;

import com.telbero.android.app12535.R;

/**
 * Loads the shop's shipping methods off the UI thread, then lets the page list them (message 15).
 */
final class ShippingPageLoader extends Thread {
	private ShippingPage page;

	ShippingPageLoader(final ShippingPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		setPriority(getPriority() + 1);

		// The methods are listed in the page's box, as PaymentLoadThread does for the payments.
		page.invoiceListBox = (ViewGroup) page.findViewById(R.id.addressManagementBox);
		// Network call, kept off the UI thread.
		page.shippingMethods = page.connectionService.getShippingServices();

		// Without methods, message 15 is skipped and only message 4 is sent.
		if (page.shippingMethods != null) {
			page.handler.sendEmptyMessage(15);
		}
		((TelberoActivity) page).handler.sendEmptyMessage(4);
	}
}
