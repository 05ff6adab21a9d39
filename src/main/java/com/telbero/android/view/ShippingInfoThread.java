/*
 * Fetches the shop_shipping_info content text for the activity's shop into contentTexts. It sends
 * message 26 only for a non-null, non-error result, and always ends with message 4.
 */
package com.telbero.android.view;

/**
 * Ruft die Info zum Versand ab.
 * 
 */
final class ShippingInfoThread extends Thread {
	
	private TelberoActivity activity;
	
	ShippingInfoThread(TelberoActivity activity){
		super();
		this.activity = activity;
	}
	
	@Override
	public final void run(){
		this.setPriority(this.getPriority() + 1);
		
		activity.contentTexts = activity.connectionService.fetchContentText(String.valueOf(activity.getShopId()), "shop_shipping_info", activity.cacheDatabase);
		if(activity.contentTexts == null || activity.contentTexts.isError()){
		} else {
			activity.handler.sendEmptyMessage(26);
		}
		activity.handler.sendEmptyMessage(4);
	}
}
