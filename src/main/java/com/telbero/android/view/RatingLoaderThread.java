/*
 * A background thread that fetches reviews for the page's shop item. Online, it stores the reviews
 * and posts message 4711 to the page. Offline, or with no connection service, it sends codes 4 and
 * 1 to the base handler instead.
 */
package com.telbero.android.view;

final class RatingLoaderThread extends Thread
{
	private RatingPage page;

	RatingLoaderThread(RatingPage page){
		super();
		this.page = page;
	}

	@Override
	public final void run()
	{
		this.setPriority(this.getPriority() + 1);
		// The null check comes first, so isOffline is never called on a missing service.
		if(this.page.connectionService != null && !this.page.connectionService.isOffline()){
			this.page.reviews = this.page.connectionService.getReviews2(this.page.shopItemId);
			this.page.handler.sendEmptyMessage(4711);
		} else {
			((TelberoActivity) this.page).handler.sendEmptyMessage(4); ((TelberoActivity) this.page).handler.sendEmptyMessage(1);
		}
	}
}
