/*
 * Shows a shop's products and subcategories as either a list or a grid, with a sort spinner and
 * further pages loaded while the user scrolls. onCreate reads the shop and category extras and
 * wires both views and their adapters. onResume reads the stored sort and view settings and starts
 * the adapters' image loaders; onPause writes the settings back and stops those loaders. refresh
 * restarts loading from page offset 0 on a ProductListLoadThread, and onScroll starts
 * ProductListNextPageRunnable on a new thread near the end of the list. The data fields and the
 * loadingMore and allLoaded flags are package-visible, so code in the same package can read and
 * set them.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.adapters.CategoryProductAdapter;
import com.telbero.android.controller.adapters.StringArrayAdapter;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.callback.ToggleCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.ListSettings;
import com.telbero.android.model.ShopInfo;
import com.telbero.android.view.dialog.MoreOptionsDialog;

import java.util.LinkedList;

/*
 * ProductListing
 *
 */
public class ProductList extends TelberoActivity implements View.OnClickListener,
AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, MarkerCallback, RefreshCallback, ToggleCallback, Cacheable {

	/**
	 * Header text view; setHeaderText writes to it only when the action bar is disabled.
	 */
	private TextView headerView;

	/**
	 * Currently loaded page data; a sort change triggers a reload only when this holds more than
	 * one item.
	 */
	CategoryResult productData;

	/**
	 * Created in onResume and written back in onPause, so onPause depends on onResume having run
	 * first.
	 */
	private ListSettings listSettings;

	CategoryResult productDataNext;

    /**
     * One adapter per view: the list adapter is given the ListView, the grid adapter gets null in
     * its place.
     */
    public CategoryProductAdapter listAdapter;

    public CategoryProductAdapter gridAdapter;

	protected ListView listView;

	protected GridView gridView;

	String sortType;
	String viewType;
	Spinner sortSpinner;

	CharSequence headerTitle;
	/**
	 * The string "null", like an empty value, means no category, which is the only case where the
	 * "id" extra is read into productId.
	 */
	CharSequence categoryNumber = "null";
	ShopInfo shopItemsHolder;

	int productId = 0;

	RelativeLayout optionHeader;

	private LinearLayout productListContainer;

	/**
	 * True while the grid is showing; toggleViewType checks it so a tap on the mode already shown
	 * does nothing.
	 */
	boolean gridMode = false;

	private ImageView gridToggleButton = null;
	private ImageView listToggleButton = null;

	/* Necessary on scrolling */
	boolean loadingMore = false;
	/**
	 * Inflated from list_footer and placed in the separate loadMoreContainer, not added to the
	 * list as a footer view.
	 */
	LinearLayout loadMoreFooter = null;
	private LinearLayout loadMoreContainer = null;

	/**
	 * Message handler bound to this activity, created along with the instance.
	 */
	Handler handler = new ProductListHandler(this);

	/**
	 * Written only through onToggled; while false, onScroll never starts a page load.
	 */
	private boolean canLoadMore = false;

	/**
	 * While true, refresh does nothing; a sort change clears it so the reload can run.
	 */
	boolean allLoaded = false;

	/**
	 * Reset to 0 by refresh before a fresh load starts.
	 */
	int pageOffset = 0;

	private Runnable loadMoreTask = new ProductListNextPageRunnable(this);

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.pushActivity(this);
		super.setRefreshEnabled(true);

		super.onCreate(savedInstanceState);

		moreOptionsDialog = new MoreOptionsDialog(this, this);

		setContentView(R.layout.product_list);

		// getExtras returns null when the intent carries no extras, so the containsKey calls below
		// need the launcher to supply at least one extra.
		intentExtras = getIntent().getExtras();

		if(intentExtras.containsKey("all_products")) {
			intentExtras.getBoolean("all_products");
		}

		if(intentExtras.containsKey("shop_number")) {
			shopNumber = intentExtras.getInt("shop_number");
			setShopNumber(shopNumber);
		}

		if(intentExtras.containsKey("category_number")) {
			categoryNumber = intentExtras.getString("category_number");
		}

		// Example: no category_number extra leaves "null", so an "id" extra of 42 becomes
		// productId 42; with category_number "17", productId stays 0.
		if((categoryNumber.toString().equalsIgnoreCase("null") || categoryNumber.toString().length() == 0) && intentExtras.containsKey("id")) {
			productId = intentExtras.getInt("id");
		}

		productListContainer = (LinearLayout) findViewById(R.id.product_list);
		headerView = (TextView) findViewById(R.id.list_header);

		// Inflated without a parent and kept hidden until enableHeaderView shows it.
		optionHeader = (RelativeLayout) getLayoutInflater().inflate(R.layout.productlist_option_header, null);

		gridToggleButton = (ImageView) optionHeader
				.findViewById(R.id.button_toggle_gridlayout);

		listToggleButton = (ImageView) optionHeader
				.findViewById(R.id.button_toggle_listlayout);

		optionHeader.setVisibility(View.GONE);

		// Index 1 places the option header directly after the container's first child.
		productListContainer.addView(optionHeader, 1);

		gridToggleButton.setOnClickListener(this);
		listToggleButton.setOnClickListener(this);

		sortSpinner = (Spinner) findViewById(R.id.sortSpinner);
		sortSpinner.setOnItemSelectedListener(this);

		// The order cheapest, costliest, relevance must match the indices 0, 1, 2 used in
		// enableHeaderView and the labels compared in onItemSelected.
		String[] items = {getString(R.string.search_sort_cheapest), getString(R.string.search_sort_costliest), getString(R.string.search_sort_relevance)};
		StringArrayAdapter adapter = new StringArrayAdapter(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		sortSpinner.setAdapter(adapter);

		listView = (ListView) findViewById(R.id.product_listview);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		listAdapter = new CategoryProductAdapter(this, R.layout.product_list_row, cacheDatabase, getImageGeneratorUrl(), listView);

		// A single trusted shop gets an extra list footer that shows the shop's terms text; taps
		// on the box go to onClick.
		if (isSingleShop() && isTrustedShop()) {
			LinearLayout linearLayout = new LinearLayout(getBaseContext());
			// The wrapper carries AbsListView.LayoutParams because it becomes a ListView footer,
			// and ListView expects its children to use that type.
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			LinearLayout termsLinkbox = (LinearLayout) View.inflate(ProductList.this, R.layout.terms_linkbox, null);
			termsLinkbox.setOnClickListener(this);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);

			linearLayout.addView(termsLinkbox);
			termsLinkbox.setLayoutParams(layoutParams);

			TextView termsTextView = (TextView) termsLinkbox.findViewById(R.id.cashpoint_terms_text);
			// The terms footer text is parsed as HTML, so any markup in it is rendered.
			termsTextView.setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
			termsLinkbox.setBackgroundResource(android.R.color.transparent);

			listView.addFooterView(linearLayout);
		}

		gridView = (GridView) findViewById(R.id.product_gridview);

		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(this);

		gridAdapter = new CategoryProductAdapter(this, R.layout.product_gridview_item, cacheDatabase, getImageGeneratorUrl(), null);

		loadMoreContainer = (LinearLayout) findViewById(R.id.listViewLoadMore);

		loadMoreFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		loadMoreContainer.addView(loadMoreFooter);

		if (isActionBarEnabled()) {
			setHeaderText(getString(R.string.back));
		    super.setBackTitleFromView(R.id.list_header);
		}
	}

	@Override
	public final void setBackTitleFromView(final int id) {
		super.setBackTitleFromView(id);
	}

	@Override
	protected void onDestroy() {
		// Listeners are cleared so late scroll events cannot start another page load on a
		// destroyed activity.
		super.onDestroy();

		if (listView != null) {
			listView.setOnScrollListener(null);
			listView.setOnItemClickListener(null);
		}

		// Each adapter's image fetcher thread is stopped before applyImageUrls is called on that
		// adapter.
		if (listAdapter != null && listAdapter.imageFetcher != null) {
			listAdapter.imageFetcher.stopThread2();
			listAdapter.applyImageUrls();
		}
		if (gridAdapter != null && gridAdapter.imageFetcher != null) {
			gridAdapter.imageFetcher.stopThread2();
			gridAdapter.applyImageUrls();
		}

	    listView.setAdapter(null);

		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// With the action bar on, the base class builds the menu; otherwise the menu is built from
		// resources chosen by login state and the singleShop flag.
		if (isActionBarEnabled()) {
			return super.onCreateOptionsMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();

			if (isLoggedIn()) {
				inflater.inflate(R.menu.menu_shop_registered, menu);
				inflater.inflate(R.menu.menu_settings, menu);
			} else {
				inflater.inflate(R.menu.menu_shop_unregistered, menu);
			}
			if (!getResources().getBoolean(R.bool.singleShop)) {
				inflater.inflate(R.menu.menu_startpage_item, menu);
			}
			inflater.inflate(R.menu.menu_more_item, menu);

			// The favourites entry is removed unless the stored flag is exactly "1".
			if (!getHasFavouriteList().equals("1")) {
				menu.removeItem(R.id.menuFavoriteList);
			}

			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onToggled(boolean canLoadMore) {
		// The only writer of canLoadMore, which gates onScroll.
		this.canLoadMore = canLoadMore;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_toggle_gridlayout:
		case R.id.button_toggle_listlayout:
			toggleViewType(view);
			break;
		case R.id.cashpoint_terms_linkbox:
			showTermsDialog(view);
			break;
		case R.id.cashpoint:
			openCashpoint();
			break;
		default:
			break;
		}
	}

    public final void setMenuEnabled(boolean enable) {
        super.setRefreshEnabled(enable);
    }

	/**
	 * Fills and shows the more-options dialog.
	 */
	@Override
	public final void showOptionsMenu() {
		// Options are cleared first so repeated calls do not stack duplicates; ids 9, 6, 2, 3 and
		// 4 are the ones onItemClick maps to order history, shop terms, AGB, privacy and app info.
		moreOptionsDialog.clearOptions();

		if (isLoggedIn()) {
			moreOptionsDialog.addOption(getString(R.string.settings), R.id.menuSettings);
			moreOptionsDialog.addOption(getString(R.string.order_history), 9);
		} else {
			moreOptionsDialog.addOption(getString(R.string.settings), R.id.menuSettings);
			moreOptionsDialog.addOption(getString(R.string.login), R.id.menuLogin);
		}

		// The impressum entry is left out when the market id is "us", ignoring case.
		if (!getMarketProperty("id").equalsIgnoreCase("us")) {
			moreOptionsDialog.addOption(getString(R.string.impressum), 6);
		}
		moreOptionsDialog.addOption(getString(R.string.agb), 2);
		moreOptionsDialog.addOption(getString(R.string.common_privacy), 3);
		moreOptionsDialog.addOption(getString(R.string.version), 4);

		// Dialog 30 is shown only while the activity is not finishing.
		if (!isFinishing()) {
			showDialog(30);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		String listSettingsString = getListSettings();
		// An empty stored string falls back to default ListSettings.
		if (listSettingsString.equals("")) {
			listSettings = new ListSettings();
		} else {
			listSettings = new ListSettings(listSettingsString);
		}
		sortType = listSettings.getString("sort_type");
		viewType = listSettings.getString("view_type");

		String message = "read current list settings... " + listSettings.toString();

		if (listAdapter != null && listAdapter.imageFetcher != null) {
			listAdapter.imageFetcher.startLoaderThread();
		}
		if (gridAdapter != null && gridAdapter.imageFetcher != null) {
			gridAdapter.imageFetcher.startLoaderThread();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Persists whatever sort and view the user last chose, for the next onResume to restore.
		listSettings.setValue("sort_type", sortType);
		listSettings.setValue("view_type", viewType);

		setListSettings(listSettings.toString());

		String message = "saved current list settings... " + listSettings.toString();

		if (listAdapter != null && listAdapter.imageFetcher != null) {
			listAdapter.imageFetcher.stopThread2();
		}
		if (gridAdapter != null && gridAdapter.imageFetcher != null) {
			gridAdapter.imageFetcher.stopThread2();
		}
	}

	/**
	 * gridMode is flipped, not assigned, so a call must only be made when the mode really changes;
	 * toggleViewType checks this, and enableHeaderView reassigns gridMode afterwards. The active
	 * mode's button is made unclickable.
	 */
	private void switchViewMode(boolean showGridView) {
		if (showGridView) {
			viewType = "grid";
			gridMode = !gridMode;

			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			gridToggleButton
					.setBackgroundResource(R.drawable.rounded_corners_left_gradient_gray_to_darkgray);
			listToggleButton
					.setBackgroundResource(R.drawable.on_rounded_corners_right_gradient_white_to_gray_pressed);

			gridToggleButton.setClickable(false);
			listToggleButton.setClickable(true);
		} else {
			viewType = "list";
			gridMode = !gridMode;

			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			gridToggleButton
					.setBackgroundResource(R.drawable.on_rounded_corners_left_gradient_white_to_gray_pressed);
			listToggleButton
					.setBackgroundResource(R.drawable.rounded_corners_right_gradient_gray_to_darkgray);

			gridToggleButton.setClickable(true);
			listToggleButton.setClickable(false);
		}
	}

	public void toggleViewType(View view) {
		final int id = view.getId();
		if (id == R.id.button_toggle_gridlayout) {
			// Example: gridMode false and the grid button tapped, so switchViewMode(true) runs and
			// flips gridMode to true.
			if (!gridMode) {
				switchViewMode(true);
			}
		} else if (id == R.id.button_toggle_listlayout) {
			if (gridMode) {
				switchViewMode(false);
			}
		}
	}

	@Override
	public void jumpToShopTerms(final View view) {
		currentIntent = new Intent(this, ShopTermsPage.class);
		intentExtras = new Bundle();
		intentExtras.putInt("shop_id", shopId);
		currentIntent.putExtras(intentExtras);
		startActivityForResult(currentIntent, 0);
	}

	@Override
	public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (!canLoadMore) {
			return;
		}

		// Example: firstVisibleItem 20, visibleItemCount 8, totalItemCount 30 gives 28, which is
		// at least 26, so a load starts.
		int lastVisibleItem = firstVisibleItem + visibleItemCount;

		// lastVisibleItem != 0 skips empty views; loadingMore is set before the thread starts so
		// later scroll events do not launch a second load, and it has to be cleared again before
		// the next page can load.
		if (lastVisibleItem >= totalItemCount - 4 && !loadingMore && lastVisibleItem != 0) {
			loadingMore = true;
			new Thread(null, loadMoreTask).start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// don't implement
	}

	@Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {

		// The first switch handles menu ids; the second handles product rows and the numeric
		// more-options ids.
		switch (view.getId()) {
		case R.id.menuSearch:
			openSearch("");
			break;
		case R.id.menuCart:
			jumpToCart();
			break;
		case R.id.menuHome:
			exitToMain((Intent) null);
			break;
		case R.id.menuSettings:
    		currentIntent = new Intent(baseContext, SettingsPage.class);
    		currentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    		startActivityForResult(currentIntent, 0);
    		overridePendingTransition(R.anim.activity_slide_in_up_slow, R.anim.activity_slide_out_up_slow);
			break;
		case R.id.menuLogin:
			jumpToLogin(null);
			break;
		}

		switch (view.getId()) {
		case R.id.product_list_row:
		case R.id.listItemContent:
		case R.id.product_gridview_item:
			if (gridMode) {
				// get product from gridview
                AttributeMap product = (AttributeMap) gridAdapter.products.get(position);

                openProductDetails("" + shopId, product.getString("id"), false);
			} else {
				// get product from listview

				AttributeMap item;
				if (listAdapter == null) {
					Log.e("ProductList", "listAdapter == null");
					break;
				}

                // The list adapter shows categories first, then products. Example: 3 categories
                // and position 5 give products[2]; position 1 gives categories[1].
                if (position >= listAdapter.categories.size()) {
					item = (AttributeMap) listAdapter.products.get(position - listAdapter.categories.size());
				} else {
					item = (AttributeMap) listAdapter.categories.get(position);
				}

				// Entries with count_children open another ProductList for that category; other
				// entries open product details.
				if (item.hasKey("count_children")) {
					currentIntent = new Intent(getApplicationContext(), ProductList.class);

					currentIntent.putExtra("shop_number", shopNumber);
					currentIntent.putExtra("name", item.getString("name"));
					currentIntent.putExtra("category_number", item.getString("category_number"));
					// parseInt throws NumberFormatException if the item's id is not a number.
					currentIntent.putExtra("id", Integer.parseInt(item.getString("id")));
					currentIntent.putExtra("all_products", false);

					startActivityForResult(currentIntent, 0);
				} else {
					openProductDetails("" + shopId, item.getString("id"), false);
				}
			}
			break;

		case 2:
			showAgbDialog();
			break;
		case 3:
			showPrivacyDialog();
			break;
		case 4:
			startActivityForResult(new Intent(this, AppInfoPage.class), 0);
			break;
		case 5:
			jumpToAppInfo();
			break;
		case 6:
			jumpToShopTerms(null);
			break;
		case 9:
			openOrderHistory();
			break;
		}

		// Runs after every click, including product rows, closing the more-options dialog unless
		// the activity is finishing.
		if (!isFinishing()) {
			moreOptionsDialog.dismiss();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final String key = (String) parent.getItemAtPosition(position);
		if (key != null) {
			final String oldSortType = sortType;

			// Labels are matched against the same string resources that fill the spinner; any
			// other label falls back to relevance sort.
			if (key.equals(getString(R.string.search_sort_cheapest))) {
				sortType = "price_asc";
			} else if (key.equals(getString(R.string.search_sort_costliest))) {
				sortType = "price_desc";
			} else {
				sortType = "price_relevance";
			}

			String message = "selected sort: " + sortType;

			// Reloads only when the sort actually changed and the loaded data has more than one
			// item; allLoaded is cleared because refresh is a no-op while it is set.
			if (!oldSortType.equals(sortType) && productData != null) {
				LinkedList items = productData.getItems();
				if (items != null && items.size() > 1) {
					allLoaded = false;
					refresh();
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// don't implement
	}

	@Override
	public final synchronized void refresh() {
		// The connection counters are reset on every call, even when no load follows.
		connectionService.resetRequestCount();
		connectionService.resetHomeOffset();

		// Loading restarts from offset 0 only when not everything is loaded and the activity is
		// not finishing.
		if (!allLoaded && !isFinishing()) {
			showLoadingMessage();
			pageOffset = 0;
			new ProductListLoadThread(this).start();
		}
	}

	void setHeaderText(CharSequence text) {
		if (isActionBarEnabled()) {
			// A null text falls back to the "back" string.
			setActionBarTitle((text != null) ? text.toString() : getResources().getString(R.string.back));
		} else {
			headerView.setText((text != null) ? text.toString() : getResources().getString(R.string.back));
		}
	}

	// Shows the sort/view option header and restores the saved sort and view settings.
	void enableHeaderView() {
		Log.e("ProductList", "enable header View");
		optionHeader.setVisibility(View.VISIBLE);

		// The indices follow the spinner's item order; an unrecognized sortType leaves the current
		// selection.
		if (sortType.equals("price_asc")) {
			sortSpinner.setSelection(0);
		} else if (sortType.equals("price_desc")) {
			sortSpinner.setSelection(1);
		} else if (sortType.equals("price_relevance")) {
			sortSpinner.setSelection(2);
		}

		if (viewType != null && viewType.equals("grid")) {
			switchViewMode(true);
		}

		// Assigned directly after switchViewMode has flipped it, so the flag ends up matching
		// viewType whatever its earlier value.
		gridMode = viewType.equals("grid");
	}
}
