package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import com.telbero.android.model.ShippingAddress;

/**
 * Handles PaymentPage messages through a weak reference, so a pending message does not keep a
 * destroyed page alive.
 */
final class PaymentPageHandler extends Handler {
	private WeakReference pageReference;
	
	PaymentPageHandler (PaymentPage page) {
		pageReference = new WeakReference (page);
	}
	
	public final void handleMessage (Message msg) {
		PaymentPage page = (PaymentPage) pageReference.get();
		if (page != null) {
			switch (msg.what) {
			
			// A saved selection finishes the page; after the delete-mode reset (awaitingCheckoutResult
			// false) it only re-arms it, as AddressDefaultSaveThread does.
			case 73:
				if (page.awaitingCheckoutResult) {
					page.finish();
				} else {
					page.awaitingCheckoutResult = true;
				}
				break;
				
			// Once payment source data is ready, continues according to the page type, then closes
			// the loading dialog.
			case 15:
				ShippingAddress address = page.addressManager.getDefaultAddress();
				switch (page.pageType) {
				case payment_add_bank_account:
					page.bindConnectionService();
					break;
					
				case payment_add_credit_cart:
					page.bindAddress (address);
					break;
					
				default:
					page.loadPayments (address);
					break;
				}
				
				// Send Message to close Message Dialog
				((TelberoActivity) page).handler.sendEmptyMessage (4);
				break;
				
			default:
				break;
			}
		}
	}
}
