/*
 * Loads payment data on its own thread. It stores the paymentManagementBox view, fetches
 * getUserSpiInfos into addressManager, then sends 15 to the page's presenter on success, or 4 to
 * the activity handler when the result is null.
 */
package com.telbero.android.view;

import android.view.ViewGroup;

import com.telbero.android.app12535.R;

final class PaymentLoadThread extends Thread {
	private PaymentPage page;
	
	PaymentLoadThread(final PaymentPage page) {
		this.page = page;
	}
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		setPriority(getPriority() + 1);

		page.paymentListBox = (ViewGroup) page.findViewById(R.id.paymentManagementBox);

		page.addressManager = page.connectionService
				.getUserSpiInfos(page.cacheDatabase);

		if (page.addressManager != null) {
			page.presenter.sendEmptyMessage(15);
		} else {
			((TelberoActivity) page).handler.sendEmptyMessage(4);
		}
	}

}
