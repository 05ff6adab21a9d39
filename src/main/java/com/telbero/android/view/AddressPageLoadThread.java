/*
 * Background thread that loads the address page's user data from the connection service into
 * addressManager, then sends message 15 to the page's handler on success or 4 to the activity
 * handler when nothing came back.
 */
package com.telbero.android.view;

final class AddressPageLoadThread extends Thread {

	private AddressPage self;

	AddressPageLoadThread(AddressPage addressPage) {
		self = addressPage;
	}
	
	@Override	
	public final void run() {
		setPriority(getPriority() + 1);

		self.addressManager = self.connectionService.getUserSpiInfos(self.cacheDatabase);
		
		if (self.addressManager != null) {
			self.handler.sendEmptyMessage(15);
		} else {
			((TelberoActivity) self).handler.sendEmptyMessage(4);
  	    }
	}	
	
}
