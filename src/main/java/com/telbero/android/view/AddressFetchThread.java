/*
 * Runs on a background thread once the address page's animation starts. It deletes the selected
 * payment method or address through the page's connectionService and stores the JSON reply in
 * addressData. It then clears selectedEntryId and sends page.handler code 1 for no reply or code
 * 45 for a reply.
 */
package com.telbero.android.view;

import com.telbero.android.model.PaymentMethod;

/**
 * sends the selected address or payment entry to the server and reports the result to the address page handler.
 */
final class AddressFetchThread extends Thread {
	private AddressAnimationListener animationListener;
	
	AddressFetchThread(final AddressAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public final void run() {
		setPriority(this.getPriority() + 1);
		
		switch (animationListener.page.pageType) {
			case payment:
				// Payment ids drop their first two decimal digits before parsing, so 12345 is sent
				// as 345; address ids go out whole.
				String selectedEntryId = (animationListener.page.selectedEntryId + "").substring(2);
				
				if (animationListener.page.selectedPaymentType.equals(PaymentMethod.DEBIT_CARD)) {
					animationListener.page.addressData = animationListener.page.connectionService.deleteBankAccount(Integer.parseInt(selectedEntryId));

				} else {
					animationListener.page.addressData = animationListener.page.connectionService.deleteCreditCard(Integer.parseInt(selectedEntryId));
					
				}
				break;
				
			default:
				animationListener.page.addressData = animationListener.page.connectionService.deleteAddress(animationListener.page.selectedEntryId);
				break;
		}
		
		// Zero means no selection, which AddressAnimationListener checks before it starts another
		// fetch.
		animationListener.page.selectedEntryId = 0;
       	
		if (animationListener.page.addressData == null) {
           	animationListener.page.handler.sendEmptyMessage(1);
            
        } else {
        	animationListener.page.handler.sendEmptyMessage(45);
            
        }
       	
	}
}
