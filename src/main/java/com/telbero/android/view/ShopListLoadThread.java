package com.telbero.android.view;

final class ShopListLoadThread extends Thread
{
	private ShopList list;

	ShopListLoadThread(ShopList list)
	{
		super();
		this.list = list;
	}

	@Override
	public final void run()
	{

		// Bump up priority
		this.setPriority(this.getPriority() + 1);

		// The result replaces shopsCache. Message 15 is sent only for a non-null result; null
		// sends nothing.
		this.list.shopsCache = this.list.connectionService.getCategories2(this.list.selfActivity, this.list.pageOffset, this.list.cacheDatabase);
		if (this.list.shopsCache != null)
		{
			this.list.handler.sendEmptyMessage(15);
		}
	}
}
