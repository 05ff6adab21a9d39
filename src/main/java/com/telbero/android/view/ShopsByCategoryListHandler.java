/*
 * UI handler for the shops-by-category list, weakly held and ignoring messages once the list is
 * gone or finishing. Message 12 appends the loaded category shops and hides the throbber, and any
 * other code attaches the adapter and refreshes it. Both paths log and stop when there is no
 * adapter.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.telbero.android.app12535.R;

import java.lang.ref.WeakReference;

/**
 * Message Handler for the UI thread of the {@link ShopsByCategoryList}.
 * 
 * The update() call runs as UI thread.
 */
final class ShopsByCategoryListHandler extends Handler {

	private WeakReference reference;

	ShopsByCategoryListHandler(ShopsByCategoryList shopBCList) {
		reference = new WeakReference(shopBCList);
	}
	
	@Override
	public final void handleMessage(Message msg) {

		ShopsByCategoryList self = (ShopsByCategoryList) reference.get();
		if (self == null || self.isFinishing()) return;
		
		switch (msg.what) {
			
			case 12:
				if (self.adapter == null) {
					Log.e("ShopsByCategoryList", "listAdapter == null");
					break;
				}
				
				// A null categoryShops still hides the throbber.
				if (self.categoryShops != null) {	    			
					self.adapter.addShopItems(self.categoryShops, self.cacheDatabase);					
				}
				View trobberView = self.self.findViewById(R.id.trobber);
				trobberView.setVisibility(View.GONE);
				break;
				
			default:	    	
				if (self.adapter == null) {
					Log.e("ShopsByCategoryList", "listAdapter == null");
					break;
				}
				
				self.shopListView.setAdapter(self.adapter);
			    self.adapter.notifyDataSetChanged();
		}   
		
	}
	
}
