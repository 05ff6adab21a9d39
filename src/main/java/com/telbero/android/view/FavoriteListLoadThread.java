package com.telbero.android.view;

/**
 * This thread loads the favorites unless they are already loaded.
 * 
 */
final class FavoriteListLoadThread extends Thread {
	/**
	 * A reference to the parent {@link FavoriteList} that handles the UI stuff
	 */
	private FavoriteList list;

	/**
	 * Constructor
	 * 
	 * @param list
	 *        A reference to the parent {@link FavoriteList} that handles the UI stuff
	 */
	FavoriteListLoadThread(FavoriteList list) {
		this.list = list;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		setPriority(getPriority() + 1);
		// Loads when no shared store exists or the list reports its data not loaded; otherwise it
		// sends nothing.
		if (TelberoActivity.favouriteListResult == null || !this.list.isDataLoaded()) {
			if (this.list.connectionService.getFavoriteList2() != null) {
				// On success message 15 goes to the adapter handler; on failure message 1 goes to
				// the message handler.
				this.list.adapter.sendEmptyMessage(15);
			} else {
				this.list.handler.sendEmptyMessage(1);
			}
		}
	}
}
