/*
 * Handler for the first search load of the shops-by-category list: with results it fills and
 * attaches the adapter, re-enables scrolling and sends 4; without results it shows dialog 0.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

final class ShopsByCategoryLoadHandler extends Handler {

	private WeakReference reference;

	ShopsByCategoryLoadHandler(ShopsByCategoryList parentActivity) {
		this.reference = new WeakReference(parentActivity);
	}
	
	@Override
	public final void handleMessage(Message msg) {

		ShopsByCategoryList self = (ShopsByCategoryList) reference.get();
		if (self == null || self.isFinishing()) return;
		
		if (self.searchResults != null) {
			
			// A missing adapter is logged and the message dropped, which leaves scrolling
			// unchanged.
			if (self.adapter == null) {
				Log.e("ShopsByCategoryList", "listAdapter == null");
				return;
			}
			
			self.adapter.addShopItems(self.searchResults, self.cacheDatabase);
			
			self.shopListView.setAdapter(self.adapter);
		    self.adapter.notifyDataSetChanged();
		    
		    self.setScrolling(true);
		    self.handler.sendEmptyMessage(4);
		    
		 } else {
			 self.showDialog(0);
		 }
	}
	
}
