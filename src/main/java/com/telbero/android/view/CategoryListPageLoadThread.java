package com.telbero.android.view;

/**
 * Loads the next page of shops of a category.
 */
final class CategoryListPageLoadThread extends Thread {

	private InfiniteScrollListener state;
	
	CategoryListPageLoadThread(InfiniteScrollListener onScrollListener) {
		this.state = onScrollListener;
	}

	@Override
	public final void run() {
		setPriority(getPriority() + 1);

		// The page counter goes up before the request; a failed load puts it and the scrolling
		// flag back, so the next scroll asks for the same page again.
		state.list.currentPage++;
		state.list.categoryShops = state.list.connectionService.getShopsByCategory2(state.list.self, state.list.currentPage, state.list.cacheDatabase,
				state.list.intentExtras.getString("sectorID"));
		// A failed load sends no message, and the footer state is left as it is.
		if (state.list.categoryShops != null) {
			state.list.updateHandler.sendEmptyMessage(12);
		} else {
			state.list.currentPage--;
			state.list.scrolling = true;
		}

	}
	
}
