/*
 * Loads the test shops at the list's current pageOffset into shopsCache and sends message 15 only
 * when data came back, so a null result goes unreported.
 */
package com.telbero.android.view;

/**
 * Nachladen der Testshops.
 */
final class TestShopsLoadThread extends Thread {

	/** Mutterobjekt */
	private ShopList shopList;

	TestShopsLoadThread(ShopList list) {
		super();
		this.shopList = list;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		shopList.shopsCache = shopList.connectionService.getTestShops2(shopList.selfActivity, shopList.pageOffset, shopList.cacheDatabase);
		if (shopList.shopsCache != null) {
			shopList.handler.sendEmptyMessage(15);
		}
	}
}
