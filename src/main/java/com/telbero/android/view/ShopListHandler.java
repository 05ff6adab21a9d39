package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * inits the ShopListAdapter with the loaded shops-list.
 */
final class ShopListHandler extends Handler {
    private WeakReference shopListRef;
    
   	ShopListHandler(ShopList list) {
   	    shopListRef = new WeakReference(list);
   	}
   	
    @Override
    public final void handleMessage(final Message msg) {
        ShopList shopList = (ShopList) shopListRef.get();
        if (shopList == null) return;
        
        switch (msg.what) {
	    case 15:
	    	// The null check repeats the one above; a finishing list is left untouched.
	    	if (shopList == null || shopList.isFinishing()) break;
	
            if (shopList.shopsCache != null && shopList.adapter != null) {
				shopList.adapter.addShopItems(shopList.shopsCache, shopList.cacheDatabase);
				shopList.lv.setAdapter(shopList.adapter);
				// loading is set to true once the adapter holds items.
				shopList.loading = true;
				
            	// Only the list named "alle" gets fast scrolling.
            	if (shopList.currentListName.equals("alle")) {
	            	shopList.lv.setFastScrollEnabled(true);
					
	        	} else {
	        		shopList.lv.setFastScrollEnabled(false);
	        	}
				// ShopList's own "handler" field is this handler, so the activity's message
				// handler that closes the loading dialog is reached through the base class.
				((TelberoActivity) shopList).handler.sendEmptyMessage(4);
            	
            } else {
				// Without cached shops or an adapter, the loading message closes and dialog 0 is
				// shown instead of the list.
				((TelberoActivity) shopList).handler.sendEmptyMessage(4);
				shopList.showDialog(0);
            }
    		break;
            
		case 70:
			shopList.footerView.setVisibility(View.VISIBLE);
            break;
		case 71:
			// End of paging: clears busy and hides the footer that 70 made visible.
			shopList.busy = false;
			if (shopList.listCache!=null) shopList.adapter.addShopItems(shopList.listCache, shopList.cacheDatabase);
			shopList.footerView.setVisibility(View.GONE);
			break;

        default:
			// Any unknown message re-attaches the adapter to the list.
			shopList.lv.setAdapter(shopList.adapter);
            break;
        }
    }
}
