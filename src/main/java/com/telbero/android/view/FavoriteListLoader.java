/*
 * Loads the favorite list off the UI thread: a cached result or a non-null fetch sends code 15 to
 * list.adapter, a failed fetch sends code 1 to activityHandler, and code 4 follows in every case.
 */
package com.telbero.android.view;

final class FavoriteListLoader extends Thread {
	private FavoriteList list;

	FavoriteListLoader(FavoriteList list) {
		this.list = list;
	}

	public final void run() {
		setPriority(getPriority() + 1);
     	
     	if (TelberoActivity.favouriteListResult != null && list.hasCachedResult()) {
     		list.adapter.sendEmptyMessage(15);
			
		} else {
			if (list.connectionService.getFavoriteList2() != null) {
	     		list.adapter.sendEmptyMessage(15);

			} else {
				list.activityHandler.sendEmptyMessage(1);
			}
		}
     	
		list.activityHandler.sendEmptyMessage(4);
	}
}
