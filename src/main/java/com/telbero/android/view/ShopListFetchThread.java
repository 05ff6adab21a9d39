package com.telbero.android.view;

final class ShopListFetchThread extends Thread
{
	private ShopList list;

	ShopListFetchThread(ShopList list)
	{
		super();
		this.list = list;
	}

	@Override
	public final void run()
	{
		// Bump up priority
		this.setPriority(this.getPriority() + 1);

		// The result replaces shopsCache. Message 15 is sent for a null result too, so the handler
		// shows the error.
		this.list.shopsCache = this.list.connectionService.getShops2(this.list.selfActivity, this.list.pageOffset, this.list.cacheDatabase);
		this.list.handler.sendEmptyMessage(15);
	}
}
