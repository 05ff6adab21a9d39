package com.telbero.android.view;

import android.widget.AbsListView;

/**
 * Starts the list's refreshRunnable on a new thread at the end of the list, but only while a page
 * is pending and the list is not busy.
 */
final class ShopListScrollListener implements AbsListView.OnScrollListener
{

	private ShopList list;

	ShopListScrollListener(ShopList list)
	{
		super();
		this.list = list;
	}

	/**
	 * Loads the next page in a new thread once the end of the list is reached.
	 */
	@Override
	public final synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Check if we're waiting to fetch another page &&
		// if we reached the end of the list
		if (this.list.loadPending && (firstVisibleItem + visibleItemCount) == totalItemCount && !this.list.busy
				&& (firstVisibleItem + visibleItemCount) != 0)
		{
			// The nonzero check keeps an empty list, where 0 + 0 equals 0, from counting as the
			// end.
			this.list.busy = true;
			new Thread(null, this.list.refreshRunnable).start();
		}

	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
