package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.adapters.FavoriteListAdapter;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.FavouriteListResult;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.dialog.ProductAttributesDialog;

/**
 * Shows the user's favourite list. The list is loaded by {@link FavoriteListLoadThread} once the
 * connection service is bound, and shown by {@link FavoriteListHandler}; a row opens its product,
 * its buttons put the item into the cart or remove it from the list.
 */
public class FavoriteList extends TelberoActivity implements View.OnClickListener, RefreshCallback {

	/** The favourites currently shown */
	FavouriteListResult favoriteStore;

	/** Adapter of the list, created on the first load */
	FavoriteListAdapter listLifecycle;

	ListView listView;
	TextView noResultsText;
	private View hintContainer;

	/** Handler of the list's own messages; the load threads and the cart and favourite calls report to it */
	Handler adapter = new FavoriteListHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);

		listView = (ListView) findViewById(R.id.itemsList);
		noResultsText = (TextView) findViewById(R.id.list_header);
		hintContainer = findViewById(R.id.hintContentContainer);
		findViewById(R.id.hintCloseButton).setOnClickListener(this);
		// Both stay hidden until the first load decides which one shows.
		listView.setVisibility(View.GONE);
		noResultsText.setVisibility(View.GONE);
	}

	/**
	 * Loads the favourites when the page has none to show yet.
	 */
	@Override
	public final synchronized void refresh() {
		// A finishing page starts no load.
		if (!isFinishing()) {
			showLoadingMessage();
			new FavoriteListLoadThread(this).start();
		}
	}

	/**
	 * Shows the shared favourite list again, reloading it from the server unless the page's own
	 * copy is the current one.
	 */
	final void refreshList() {
		new FavoriteListLoader(this).start();
	}

	/** True once the page shows a favourite list */
	final boolean isDataLoaded() {
		return favoriteStore != null;
	}

	/** True when the page shows the shared favourite list as it is now */
	final boolean hasCachedResult() {
		// An identity check: true only for the same object as the shared result, not for equal
		// contents.
		return favoriteStore != null && favoriteStore == TelberoActivity.favouriteListResult;
	}

	final void setHintVisible(boolean visible) {
		hintContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the first load, so pausing or resuming before that does
		// nothing.
		if (listLifecycle != null) {
			listLifecycle.resumeImageLoading();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (listLifecycle != null) {
			listLifecycle.pauseImageLoading();
		}
	}

	@Override
	public void onClick(View v) {
		// May be null; each case checks what it needs.
		AttributeMap itemData = (AttributeMap) v.getTag(R.id.product);
		switch (v.getId()) {
			case R.id.favorite_list_row:
				// Both ids are required; a present item number picks the opener that takes it.
				if (itemData != null && itemData.getString("shop_id") != null && itemData.getString("shop_item_id") != null) {
					if (itemData.getString("shop_item_number") == null) {
						openProductDetails(itemData.getString("shop_id"), itemData.getString("shop_item_id"), false);
					} else {
						openProductDetailsWithNumber(itemData.getString("shop_id"), itemData.getString("shop_item_id"),
								itemData.getString("shop_item_number"), false);
					}
				}
				break;
			case R.id.addToCartButton:
				// A row without the can_add tag ignores the click.
				Boolean canAdd = (Boolean) v.getTag(R.id.can_add);
				if (itemData == null || canAdd == null) {
					break;
				}
				// An item without variants goes into the cart at once; otherwise its variants are
				// offered first.
				if (canAdd.booleanValue()) {
					// An item not found in the shown favourites is not added; the quantity is
					// always 1.
					ShopItem product = favoriteStore != null ? favoriteStore.getShopItem(itemData.getString("shop_item_id")) : null;
					if (product != null) {
						addProductToCart(product, null, "1", adapter, true);
					}
				} else if (itemData.getString("shop_item_id") != null) {
					// The dialog shows first, then its attributes load into it.
					ProductAttributesDialog attributesDialog = new ProductAttributesDialog(this, adapter);
					attributesDialog.show();
					attributesDialog.loadAttributes(itemData.getString("shop_item_id"));
				}
				break;
			case R.id.deleteFavoriteButton:
				// This button's plain tag must be a Bundle holding "id".
				showMessagesWithView(false, true, adapter, v, ((Bundle) v.getTag()).getString("id"));
				break;
			case R.id.hintCloseButton:
				setHintVisible(false);
				break;
			default:
				break;
		}
	}
}
