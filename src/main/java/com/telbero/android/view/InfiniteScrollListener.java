package com.telbero.android.view;

import android.view.View;
import android.widget.AbsListView;

import com.telbero.android.app12535.R;

final class InfiniteScrollListener implements AbsListView.OnScrollListener{
	
	/** reference to the parent list */
	final ShopsByCategoryList list;
	
	InfiniteScrollListener(ShopsByCategoryList list) {
		this.list = list;
	}

	/**
	 * Synchronized; a scroll callback within 12 items of the end while scrolling is true clears
	 * the flag and starts a loader thread. For example, with first 30, visible 10 and total 50: 30 + 10 +
	 * 12 = 52 > 50, so it loads.
	 */
	@Override
	public synchronized final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (this.list.scrolling 
			&& list.searchResults != null 
			// anfangen nachzuladen, wenn man 12 Elemente vor Schluss ist:
			&& (firstVisibleItem + visibleItemCount + 12 > totalItemCount)) { 
			// Trobber einblenden:
			list.self.findViewById(R.id.trobber).setVisibility(View.VISIBLE);
			// Nachladen
			this.list.scrolling = false;
			new CategoryListPageLoadThread(this).start();
		}

	}

	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
	
}
