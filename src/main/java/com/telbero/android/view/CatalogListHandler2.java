/*
 * UI-thread handler for a catalog list, held through a weak reference so a queued message does not
 * keep the list alive; messages toggle the footer, append loaded items or attach the adapter.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

final class CatalogListHandler2 extends Handler {

	private WeakReference reference;

	CatalogListHandler2(CatalogList catalogList) {
		reference = new WeakReference(catalogList);
	}
	
	@Override
	public final void handleMessage(Message msg) {

		CatalogList self = (CatalogList) reference.get();
		if (self == null) return;

	    switch (msg.what) {
	    
	        // Message 14 ends loading and appends the loaded catalog source to the adapter only
	        // when one was loaded.
	        case 14:
	        	
	        	self.loading = false;
	  	    
	  	    	if (self.catalogSource != null) {
	  	    		self.adapter.addCatalogItems(self.catalogSource, self.cacheDatabase);
	  	    	}
		    	
		    	break;   
		    
	  	   case 12:
				
				self.footerView.setVisibility(View.VISIBLE);
				
				break;
				
		   case 13:
			
	    		self.footerView.setVisibility(View.GONE);
	    		
	    		break;

		   // Any other code attaches the adapter to the list view.
		   default:

			    self.listView.setAdapter(self.adapter);

			    break;
	    };
	    
	}
	
}
