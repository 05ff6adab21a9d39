package com.telbero.android.view;

/**
 * Nachladen der neuen Shops.
 */
final class NewShopsLoadThread extends Thread {

	/** Mutterobjekt */
	private ShopList shopList;

	NewShopsLoadThread(ShopList list) {
		super();
		this.shopList = list;
	}

	/**
	 * Same pattern: message 15 whether or not data arrived.
	 */
	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		shopList.shopsCache = shopList.connectionService.getNewShops2(shopList.selfActivity, shopList.pageOffset, shopList.cacheDatabase);
		shopList.handler.sendEmptyMessage(15);
	}
}
