package com.telbero.android.view;

/**
 * Highlights werden nachgeladen. 
 */
final class HighlightsLoadThread extends Thread {
	
	/** Mutterobjekt */
	private ShopList shopList; 
	
	HighlightsLoadThread(ShopList list) {
		super();
		shopList = list;
	}

	/**
	 * Replaces shopsCache with one page at the current pageOffset. Message 15 is sent whether or
	 * not the load returned data.
	 */
	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		shopList.shopsCache = shopList.connectionService.getTopShops2(shopList.selfActivity, shopList.pageOffset, shopList.cacheDatabase);
		shopList.handler.sendEmptyMessage(15);
	}
	
}
