/*
 * Weakly held UI handler for the shop terms page: message 15 shows the shop data, message 26 opens
 * dialog 25 unless the page is finishing, and both then send 4 to the page's handler.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ShopTermsPageHandler extends Handler {

	private WeakReference reference;

	ShopTermsPageHandler(ShopTermsPage shopTermsPage) {
		reference = new WeakReference(shopTermsPage);
	}
	
	@Override
	public final void handleMessage(Message msg) {

		ShopTermsPage self = (ShopTermsPage) reference.get();
		if (self == null) return;		
		
	    switch (msg.what) {
	    
	        case 15: {
	        	self.showShopData();
	        	self.handler.sendEmptyMessage(4);
		    	
		    	break;
		    	
	        } case 26: {
	        	
	        	// The check keeps showDialog from running on an activity that is closing.
	        	if (!self.isFinishing()) {
					self.showDialog(25);
				}
		    	self.handler.sendEmptyMessage(4);
	        	
	        	break;
	        	
	        } default: {
	        	break;
	        }
	    
	    };
	    
	}
	
}
