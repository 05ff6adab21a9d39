/*
 * Runs FavoriteList UI updates on this handler's thread and picks the work by message code. Code
 * 15 copies the shared static favouriteListResult into the list. It then creates the adapter on
 * first use or resets it, and shows either the list or the no-results text. Codes 19 and 75 show a
 * toast and refresh the list, and 75 then queues 15 on this same handler. Code 26 opens dialog 25.
 * Codes 15, 19 and 26 send code 4 through the list's own handler, not this one. Other codes are
 * ignored.
 */
package com.telbero.android.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telbero.android.controller.adapters.FavoriteListAdapter;

import java.lang.ref.WeakReference;

/**
 * This handler handles the UI messages of the {@link FavoriteList}.
 * 
 */
final class FavoriteListHandler extends Handler {

	/**
	 * A weak reference to the {@link FavoriteList}.
	 */
	private WeakReference listRef;

	/**
	 * Constructor
	 * 
	 * @param list
	 *        {@link FavoriteList} reference
	 */
	FavoriteListHandler(FavoriteList list) {
		// The weak reference lets the page be collected while messages are still queued;
		// handleMessage then gets null and drops the message.
		listRef = new WeakReference(list);
	}

	@Override
	public final void handleMessage(Message message) {
		FavoriteList list = (FavoriteList) listRef.get();
		if (list == null) {
			return;
		} else {
			switch (message.what) {
				case 15:
					// A page that is finishing gets no view updates and no code 4.
					if (list == null || list.isFinishing()) {
						break;
					}

					// A null shared result is handled as a failure: code 4 is passed on and the
					// error text is shown.
					if (TelberoActivity.favouriteListResult != null) {
						list.favoriteStore = TelberoActivity.favouriteListResult;
						// The adapter is built only once; later code 15 messages hand the new
						// store to it and reset it instead of replacing it.
						if (list.listLifecycle == null) {
							list.listLifecycle = new FavoriteListAdapter(list, list.favoriteStore,
									list);
							list.listLifecycle.setSelector(com.telbero.android.app12535.R.drawable.shop_cart_item_selector);
							list.listView.setAdapter(list.listLifecycle);
						} else {
							list.listLifecycle.setFavorites(list.favoriteStore);
							list.listLifecycle.reset(false);
						}

						// Zero items hides the list, shows the no-results text and hides the hint.
						if (list.favoriteStore.getItemCount() > 0) {
							list.noResultsText.setVisibility(View.GONE);
							list.listView.setVisibility(View.VISIBLE);
						} else {
							list.noResultsText.setVisibility(View.VISIBLE);
							list.listView.setVisibility(View.GONE);
							list.setHintVisible(false);
						}
						list.handler.sendEmptyMessage(4);
					} else {
						list.handler.sendEmptyMessage(4);
						list.showErrorMessage(list.getString(com.telbero.android.app12535.R.string.fehler_aufgetreten));
					}
					break;

				case 19: {
					list.handler.sendEmptyMessage(4);
					Toast.makeText(list,
							list.getResources()
									.getString(com.telbero.android.app12535.R.string.successfullyAdded_long),
							Toast.LENGTH_LONG).show();
					list.refreshList();
					break;
				}
				case 26: {
					if (!list.isFinishing()) {
						list.showDialog(25);
					}
					list.handler.sendEmptyMessage(4);

					break;
				}

				case 75: {
					Toast.makeText(list, list.getResources().getString(com.telbero.android.app12535.R.string.favorite_removed),
							Toast.LENGTH_LONG).show();
					list.refreshList();
					// Queues code 15 on this handler, so the list is redrawn from the shared
					// result after this message returns.
					sendEmptyMessage(15);
					break;
				}

			}
		}

	}
}
