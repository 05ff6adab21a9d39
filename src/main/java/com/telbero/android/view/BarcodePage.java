/*
 * Drives a product search screen that takes either typed text or a scanned barcode or QR code.
 * onCreate restores the stored sort type, wires the buttons and the list, and can start the
 * scanner at once, based on the "searchType" extra. A scan comes back in onActivityResult, which
 * stores the code in scannedCode and starts UrlSearchThread. handleUrl then branches on the
 * returned redirect url to open pages, start searches or post messages to barcodeHandler. Text
 * searches go through search(), and later pages load from onScroll; the worker threads get the
 * activity itself, so fields such as searchResult, searchString, sortType and the price bounds are
 * state they share with this class.
 */
package com.telbero.android.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.SpecialUrl;
import com.telbero.android.controller.adapters.CategoryProductAdapter;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.ListSettings;
import com.telbero.android.model.SearchResult;
import com.telbero.android.view.catalogView.CatalogPageEXPERIMENTAL;

import java.net.URLDecoder;
import java.util.Locale;

public class BarcodePage extends TelberoActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener, AbsListView.OnScrollListener, MarkerCallback, RefreshCallback, Cacheable {

	/**
	 * List of found products; onCreate adds listHeader to it as a non-selectable header row before
	 * the adapter is set.
	 */
	ListView productListView;

	TextView resultLabel;

	EditText searchText;

	/**
	 * Built in code in onCreate rather than taken from the layout, so updateListHeader does
	 * nothing until then.
	 */
	private TextView listHeader;

	private WebView webResult;

	public CategoryProductAdapter adapter;

	ViewGroup rootView;

	/**
	 * sortMenu is the overlay that holds both dialogs; each opener hides the other dialog first,
	 * so at most one of sortDialog and rangeDialog is visible at a time.
	 */
	private ViewGroup sortMenu;
	private ViewGroup sortDialog;
	private ViewGroup rangeDialog;

	/**
	 * onCreate starts it as an empty SearchResult; handleSearchResult treats null as a failed
	 * load.
	 */
	SearchResult searchResult;
	CategoryResult categoryResult;
	/**
	 * Reset to 0 in onActivityResult before each scanned-code search.
	 */
	int pageNumber = 0;

	/**
	 * onScroll sets this before starting a SearchThread, so scroll events that arrive while a page
	 * is loading don't start a second thread.
	 */
	public boolean loadingMore = false;

	LinearLayout searchButtonWrapper = null;
	/**
	 * -1 for both means no range chosen yet; openRangeDialog then seeds them from minPrice and
	 * maxPrice + 1.
	 */
	long selectedMin = -1;
	long selectedMax = -1;

	/**
	 * Price bounds of the current result; textSearchClicked resets both to -1 for each new query.
	 */
	long minPrice = -1;
	long maxPrice = -1;
	/**
	 * Default only; onCreate replaces it with the "sort_type" value from the stored list settings.
	 */
	String sortType = "price_relevance";

	private ListSettings listSettings;

	private String sortLabel = null;

	/**
	 * onCreate checks this for "barcode" or "picture" and forces "text" in testing or without a
	 * camera; refresh only repeats searches of type "text".
	 */
	String searchType = "barcode";
	String searchString = "";
	/**
	 * Raw contents of the last scan; handleUrl does nothing but hide loading when this is null.
	 */
	String scannedCode = "";
	LinearLayout footerView = null;
	private LinearLayout loadMoreContainer = null;
	protected Button sortButton = null;
	protected Button newSearchButton = null;
	protected Button rangeButton = null;
	private RelativeLayout scanBarcodeWrapper = null;
	private RelativeLayout scanQrWrapper = null;
	private RelativeLayout scanCatalogWrapper = null;

	protected RelativeLayout resultWrapper = null;
	private RelativeLayout searchBar = null;
	protected RelativeLayout belowScanButtonBar = null;
	
	/**
	 * reflects if the list with the search result is active
	 */
	protected boolean searchActive = false;

	/**
	 * These strings are what saveListSettings writes under "sort_type" and what onCreate compares
	 * against to choose sortLabel.
	 */
	private static final String SORT_RELEVANCE = "price_relevance";
	private static final String SORT_ASC = "price_asc";
	private static final String SORT_DESC = "price_desc";
	
	/* Click listener for results */
	private AdapterView.OnItemClickListener itemClickListener = new SearchResultClickListener(this);


	/* Handler for search and scan messages */
	Handler barcodeHandler = new BarcodeHandler(this);

	/**
	 * Used only by the sort choices in onClick; onCreate labels the button with
	 * R.string.search_sort_by_2 instead.
	 */
	private String sortPrefix = "Sortieren: ";

	/**
	 * Both bounds go through PriceUtils.formatCents as decimal strings with the current currency,
	 * e.g. min 250 becomes formatCents("250", id), and are joined with " - ".
	 */
	void setRangeButtonText(long min, long max) {
		rangeButton.setText(com.telbero.android.controller.PriceUtils.formatCents("" + min, getCurrencyId()) + " - "
				+ com.telbero.android.controller.PriceUtils.formatCents("" + max, getCurrencyId()));
	}

	/**
	 * Shows the loaded search result, or an error if nothing could be loaded
	 */
	void handleSearchResult() {
		if (searchResult != null) {
			// A null result hides the loading indicator and shows the connection error; only a
			// non-null result posts message 15.
			barcodeHandler.sendEmptyMessage(15);
		} else {
			handler.sendEmptyMessage(4);
			showErrorMessage(getString(R.string.noConnectionToServer) + " " + getString(R.string.pleasyTryAgainLater));
		}
	}

	void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			inputMgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		}
		// Clearing focus and handing it to the list keeps the search field from holding focus
		// after the keyboard is closed.
		searchText.clearFocus();
		productListView.requestFocus();
	}

	/**
	 * For query "milk" with results the header reads the search_for text plus „milk“; without
	 * results a blank line and the not-found text follow; a null or blank query empties and hides
	 * the header.
	 */
	protected final void updateListHeader(String query, boolean hasResults) {
		if (productListView != null && listHeader != null) {
			if (query != null && query.trim().length() > 0) {
				if (hasResults) {
					listHeader.setText(getResources().getString(R.string.search_for) + "\u201e" + query + "\u201c");
				} else {
					listHeader.setText(getResources().getString(R.string.search_for) + "\u201e" + query + "\u201c\n\n"
							+ getResources().getString(R.string.search_no_products_found) + ".");
				}
				listHeader.setVisibility(View.VISIBLE);
			} else {
				listHeader.setText("");
				listHeader.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// pushActivity and showIndicator run before super.onCreate, so they cannot rely on
		// anything super sets up.
		pushActivity(this);
		showIndicator(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.barcode_page);

		// get list settings
		String settings = getListSettings();
		// An empty stored string means no settings were saved yet, so a fresh ListSettings is
		// used.
		if (settings.equals("")) {
			// create listsettings
			listSettings = new ListSettings();
		} else {
			listSettings = new ListSettings(settings);
		}

		// set current sortType
		sortType = listSettings.getString("sort_type");
		// display set current sorttype
		if (sortType.equals(SORT_ASC)) {
			sortLabel = getString(R.string.search_sort_cheapest);
		} else if (sortType.equals(SORT_DESC)) {
			sortLabel = getString(R.string.search_sort_costliest);
		} else if (sortType.equals(SORT_RELEVANCE)) {
			sortLabel = getString(R.string.search_sort_relevance);
		}
		
		View searchButton = this.findViewById(R.id.ButtonSearch);
		View endSearchButton = this.findViewById(R.id.newSearch);
		View buttonShowScanQr = this.findViewById(R.id.buttonShowScanQR);
		View buttonShowScanEan = this.findViewById(R.id.buttonShowScanEAN);
		View buttonShowScanCatalog = this.findViewById(R.id.buttonShowScanCatalog);
		// These locals shadow the sortButton and rangeButton fields; the fields are assigned from
		// the same ids further down.
		final View sortButton = this.findViewById(R.id.setSort);
		final View rangeButton = this.findViewById(R.id.setRange);
		final View filterButton = this.findViewById(R.id.setFilter);
		searchButton.setOnClickListener(this);
		endSearchButton.setOnClickListener(this);
		buttonShowScanQr.setOnClickListener(this);
		buttonShowScanEan.setOnClickListener(this);
		buttonShowScanCatalog.setOnClickListener(this);
		sortButton.setOnClickListener(this);
		rangeButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);
		this.rootView = ((ViewGroup) this.findViewById(R.id.rootView));
		this.sortMenu = (ViewGroup) this.findViewById(R.id.sortMenu);
		this.scanBarcodeWrapper = (RelativeLayout) this.findViewById(R.id.wrapper_scan_barcode);
		this.scanQrWrapper = (RelativeLayout) this.findViewById(R.id.wrapper_scan_qr_code);
		this.scanCatalogWrapper = (RelativeLayout) this.findViewById(R.id.wrapper_scan_catalog);
		this.resultWrapper = (RelativeLayout) this.findViewById(R.id.search_result_wrapper);
		this.searchBar = (RelativeLayout) this.findViewById(R.id.searchbar);
		this.belowScanButtonBar = (RelativeLayout) this.findViewById(R.id.layoutBelowScanButtonBar);
		this.sortDialog = (ViewGroup) this.findViewById(R.id.dialog_searchsort);
		this.rangeDialog = (ViewGroup) this.findViewById(R.id.dialog_setrange);

		// The terms footer is shown and made clickable only in single-shop builds whose shop is
		// also trusted; onClick routes it to showTermsDialog.
		if (isSingleShop() && isTrustedShop()) {
			LinearLayout terms = ((LinearLayout) findViewById(R.id.cashpoint_terms_linkbox));
			TextView termsText = (TextView) terms.findViewById(R.id.cashpoint_terms_text);
			termsText.setText((Html.fromHtml(getSingleShopTermsFooterText().toString())));
			terms.setBackgroundResource(android.R.color.transparent);
			terms.setVisibility(View.VISIBLE);
			terms.setOnClickListener(this);
		}

		if (!hasBarcodeScanner()) {
			scanBarcodeWrapper.setVisibility(View.GONE);
			scanQrWrapper.setVisibility(View.GONE);
		}
		if(!hasCatalog()) {
			scanCatalogWrapper.setVisibility(View.GONE);
		}
		
		
		this.rangeButton = (Button) this.findViewById(R.id.setRange);
		// The range and sort buttons start disabled and gray; this class sets their text but never
		// enables them.
		this.rangeButton.setEnabled(false);
		this.rangeButton.setTextColor(getResources().getColor(R.color.gray));
		
		this.sortButton = (Button) this.findViewById(R.id.setSort);
		this.sortButton.setText(getResources().getString(R.string.search_sort_by_2) + " " + sortLabel);
		this.sortButton.setEnabled(false);
		this.sortButton.setTextColor(getResources().getColor(R.color.gray));
		
		this.newSearchButton = (Button) this.findViewById(R.id.newSearch);

		searchText = (EditText) this.findViewById(R.id.searchText);
		resultLabel = (TextView) this.findViewById(R.id.resultLabel);
		resultLabel.setVisibility(View.GONE);

		webResult = (WebView) this.findViewById(R.id.webResult);
		webResult.setVisibility(View.GONE);

		searchButtonWrapper = (LinearLayout) this.findViewById(R.id.search_and_scan_button_wrapper);

		// hide the scan buttons without a camera or in test mode
		if (!isCameraAvailable() || (isTesting())) {
			scanBarcodeWrapper.setVisibility(View.GONE);
			scanQrWrapper.setVisibility(View.GONE);
			scanCatalogWrapper.setVisibility(View.GONE);
		}
		searchText.setOnClickListener(this);
		// A non-null empty result lets onScroll and handleSearchResult run without a failed-load
		// state on first show.
		searchResult = new SearchResult();
		intentExtras = getIntent().getExtras();

		if (intentExtras != null) {
			this.setRefreshEnabled(true);
			if (intentExtras.containsKey("searchType")) {
				this.searchType = intentExtras.getString("searchType");
			}
			// getString can return null when the key exists with a null value, so the default is
			// restored here.
			if (searchType == null) {
				searchType = "barcode";
			}

			if (intentExtras.containsKey("searchString")) {
				this.searchString = intentExtras.getString("searchString");
				updateListHeader(searchString, true);
			}

			if (intentExtras.containsKey("callingShop")) {
				int callingShop = intentExtras.getInt("callingShop");
				// A calling shop id is only taken over when this screen runs inside a shop and the
				// id is positive.
				if (isInShop() && callingShop > 0) {
					this.setShopId(callingShop);
				}
			}
		}
		// Runs after the extras are read, so even a "barcode" request never starts the camera
		// scanner in testing or without a camera.
		if (isTesting() || !isCameraAvailable()) {
			this.searchType = "text";
		}

		// "barcode" opens the scanner for all code types, "picture" the QR-only scanner; any other
		// type waits for typed input.
		if (searchType.equals("barcode")) {
			this.showScan(null);
		} else if (searchType.equals("picture")) {
			this.showCatalogScan(null);
		}

		
		searchBar.setOnTouchListener(this);
		sortMenu.setOnTouchListener(this);
		searchText.setOnKeyListener(this);

		productListView = (ListView) this.findViewById(R.id.product_listview);
		if (productListView != null) {
			listHeader = new TextView(baseContext);
			listHeader.setText("");
			listHeader.setTextColor(getResources().getColor(R.color.black));
			listHeader.setTextSize((float) 18.0);
			int padding = com.telbero.android.controller.PriceUtils.dpToPx(5, densityDpi);
			listHeader.setPadding(padding, 0, padding, 0);
			productListView.setHeaderDividersEnabled(false);
			productListView.addHeaderView(listHeader);
			
		}
		
		adapter = new CategoryProductAdapter(this, R.layout.product_list_row, cacheDatabase, getImageGeneratorUrl(), productListView);
		productListView.setOnItemClickListener(itemClickListener);
		productListView.setAdapter(adapter);
		productListView.setOnScrollListener(this);

		// test, if list is empty - if so, open search regardless of call
		// parameters
		if (adapter.isEmpty()) {
			this.searchText.setOnFocusChangeListener(BarcodePage.this);
			searchText.requestFocus();
			InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMgr != null) {
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}

		loadMoreContainer = (LinearLayout) this.findViewById(R.id.listViewLoadMore);
		LayoutInflater inflater = getLayoutInflater();
		// The footer goes into a separate container below the list, not into the ListView as a
		// footer row.
		footerView = (LinearLayout) inflater.inflate(R.layout.list_footer, null);
		loadMoreContainer.addView(footerView);

		// show the Actionbar if enabled
		if (isActionBarEnabled()) {
			setBackTitleFromView(R.id.searchHeadline);
		}
	}

	@Override
	public final void setBackTitleFromView(int titleId) {
		super.setBackTitleFromView(titleId);

		if (searchBar != null) {
			searchBar.setBackgroundColor(getResources().getColor(R.color.list_gray_1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// get menu from menu.xml
		if (isActionBarEnabled()) {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.menu_actionbar_barcodepage, menu);

		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Hides the result views and repeats the last text search
	 */
	@Override
	public final void refresh() {
		resultLabel.setVisibility(View.GONE);
		productListView.setVisibility(View.GONE);
		webResult.setVisibility(View.GONE);
		if (searchType.equals("text") && searchString != null) {
			searchText.setText(searchString);
			if (this.isInShop()) {
				this.search(searchString, this.getShopId());
			} else {
				this.search(searchString, 0);
			}
		}
	}

	/**
	 * The View argument is not used, so onCreate calls this with null and click handlers pass
	 * their view.
	 */
	public void showScan(View v) {
		startScanner(IntentIntegrator.ALL_CODE_TYPES);
	}

	public void showCatalogScan(View v) {
		startScanner(IntentIntegrator.QR_CODE_TYPES);
	}

	/**
	 * Starts this app's own scanner (CaptureActivity); its result comes back through
	 * onActivityResult under IntentIntegrator's request code.
	 */
	private void startScanner(java.util.Collection<String> formats) {
		// The scanner intent is limited to this package, and the parsed result returns through
		// onActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setSingleTargetApplication(getPackageName());
		integrator.initiateScan(formats);
	}
	/**
	 * Handles results of started activities and of the scanner
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// parseActivityResult returns null for request codes other than IntentIntegrator's, so
		// results of other started activities reach the later branches with a null scanResult.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (resultCode == 28) {
			// going back from a product details page
			super.onActivityResult(requestCode, resultCode, intent);
		} else if (resultCode == 15 || resultCode == 16) {
			super.onActivityResult(requestCode, resultCode, intent);
		} else if (resultCode == 0) {
			// Barcode scanner returned without a code probably manually
			resultLabel.setText(getString(R.string.search_usage));
			// Restores the wrapper's height to fit its content before it is made visible again.
			searchButtonWrapper.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			searchButtonWrapper.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(4);
		} else if (resultCode == 17 && isInShop()) {
			this.setResult(17);
			finish();
		} else if (scanResult != null) {
			// Code found
			// Start search for the barcode
			this.pageNumber = 0;
			this.scannedCode = scanResult.getContents();
			// A scan without contents shows no loading dialog and starts no search.
			if (scannedCode != null) {
				this.showLoadingDialog(getString(R.string.searching));
				new UrlSearchThread(this).start();
			} // end of if scanResultText != null
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		} // end of if resultCode is not ok
	}

	/**
	 * Handles the url of a scan result by its type. Redirects are followed up
	 * to three times.
	 * 
	 * @param result
	 *            the search result holding the url
	 * @param depth
	 *            the number of redirects followed so far
	 */
	final void handleUrl(SearchResult result, int depth) {

		// Missing result, connection service, scanned code or cache database ends the call with
		// only the loading indicator hidden.
		if ((result == null) || (this.connectionService == null) || (this.scannedCode == null) || (this.cacheDatabase == null)) {
			// hide loading
			handler.sendEmptyMessage(4);
			return;
		}

		// Results that are not redirects skip the branching and post message 15 at the end.
		if (result.isRedirect()) {
			SpecialUrl type = new SpecialUrl(result.getUrl());

			// An invalid scan url hides the loading indicator and shows the not supported message.
			if (!type.isValid()) {
				this.errorMessage = getString(R.string.qr_codeNotSupported);
				handler.sendEmptyMessage(4);
				barcodeHandler.sendEmptyMessage(0);
				return;
			}

			// test which type the scanned url is
			if (type.isSpecialUrl()) {
				// check type
				try {

					// mark barcode-hash...
					this.connectionService.logQrScan(this.scannedCode);

					// The first path character picks the action; later path parts, read by
					// getPathPart index, supply ids, codes and search strings.
					switch (type.getFirstPathChar()) {
					// call webview
					case '0':
						if ((type.getPathPart(2) != null) && (depth < 3)) {
							// follow the redirect
							SearchResult redirectResult = this.connectionService.searchBarcodeRedirect(type.getPathPart(2).toString(),
									this.cacheDatabase);
							this.handleUrl(redirectResult, depth + 1);
							return;
						}

						// show content in webview
						Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse(type.getUrl()));
						handler.sendEmptyMessage(4);
						startActivity(http);
						break;
					case '1':
						// cms key
						Intent cmsPage = new Intent(this, ChannelPage.class);
						// Path part 3 serves as both the title and the CMS key, and part 2 is
						// parsed as the shop id.
						cmsPage.putExtra("title", type.getPathPart(3).toString());
						cmsPage.putExtra("cms", true);
						cmsPage.putExtra("shopID", Integer.parseInt(type.getPathPart(2).toString()));
						cmsPage.putExtra("cmsKey", type.getPathPart(3).toString());
	
						startActivityForResult(cmsPage, 0);
						break;

					case '2':
						// coupon
						String code = URLDecoder.decode(type.getPathPart(2).toString(), "UTF-8");
						handler.sendEmptyMessage(4);
						// This overwrites the intentExtras field read in onCreate.
						intentExtras = new Bundle();
						intentExtras.putBoolean("addCouponCode", true);
						intentExtras.putString("codeToAdd", code.toString());

						Intent resultIntent = new Intent().putExtras(intentExtras);
						exitToMain(resultIntent);
						break;
					case '3':
						Intent catalog = new Intent(this, CatalogPageEXPERIMENTAL.class);
						Bundle bundle = new Bundle();
						// Part 2 is the catalog id and part 3 the page number, both parsed as
						// ints.
						bundle.putInt("catalogId", Integer.parseInt(type.getPathPart(2)));
						bundle.putInt("page", Integer.parseInt(type.getPathPart(3)));
						catalog.putExtras(bundle);
						startActivityForResult(catalog, 0);
						break;
						
					case '4':
						// Show not supported message
						this.errorMessage = getString(R.string.qr_prospectsNotSupported);
						handler.sendEmptyMessage(4);
						barcodeHandler.sendEmptyMessage(0);

						break;

					// Shopid
					case '5':
						final String shopId = URLDecoder.decode(type.getPathPart(2).toString(), "UTF-8");
						int shopIdInt = Integer.parseInt(shopId);

						handler.sendEmptyMessage(4);
						this.openShop(0, shopIdInt);

						break;

					// CatId
					case '6':
						String catId = URLDecoder.decode(type.getPathPart(2).toString(), "UTF-8");

						int categoryId = Integer.parseInt(catId.toString());
						handler.sendEmptyMessage(4);
						this.openProductListById(categoryId);

						break;

					// productId
					case '7':
						String shopNumber;

						// In a single-shop build the configured shop number replaces path part 2;
						// the product id still comes from part 3. Case '8' repeats this handling.
						if (getResources().getBoolean(R.bool.singleShop)) {
							shopNumber = getResources().getInteger(R.integer.shopNumber) + "";
						} else {
							shopNumber = URLDecoder.decode(type.getPathPart(2).toString(), "UTF-8");
						}

						final String productId2 = URLDecoder.decode(type.getPathPart(3), "UTF-8");

						handler.sendEmptyMessage(4);

						this.openProductDetails(shopNumber, "" + productId2, true);
						break;
					case '8':
						final String shopNr2;

						if (getResources().getBoolean(R.bool.singleShop)) {
							shopNr2 = getResources().getInteger(R.integer.shopNumber) + "";
						} else {
							shopNr2 = URLDecoder.decode(type.getPathPart(2).toString(), "UTF-8");
						}

						final String productId3 = URLDecoder.decode(type.getPathPart(3), "UTF-8");

						handler.sendEmptyMessage(4);
						this.openProductDetails(shopNr2, "" + productId3, true);
						break;
					// coupon product
					case '9':
						// Part 4 is the coupon code, part 2 the shop number and part 3 the product
						// id; the large image url is taken from the result's shop data only when
						// that shop is present.
						final String couponCode = URLDecoder.decode(type.getPathPart(4).toString(), "UTF-8");
						final String couponShopNr = URLDecoder.decode(type.getPathPart(2).toString(), "UTF-8");
						final String couponProductId = URLDecoder.decode(type.getPathPart(3), "UTF-8");

						String imageUrl = result.getShop(couponShopNr) != null
								? result.getShop(couponShopNr).getString("image_url_large@2x") : null;

						handler.sendEmptyMessage(4);
						this.openProductDetailsWithCoupon(couponShopNr, "" + couponProductId, imageUrl, couponCode.toString().trim(), true);
						break;

					// search with search string
					case 'a':
						// The search is posted as message 67 with "useShopNumber" false, so the
						// search itself is handled on barcodeHandler.
						final String searchString = URLDecoder.decode(type.getPathPart(2), "UTF-8");

						Bundle searchBundle = new Bundle();
						searchBundle.putBoolean("useShopNumber", false);
						searchBundle.putCharSequence("searchString", searchString);

						Message searchMsg = new Message();
						searchMsg.what = 67;
						searchMsg.obj = searchBundle;
						barcodeHandler.sendMessage(searchMsg);
						break;
					// search with shop number and search string
					case 'b':
						Bundle searchBundle2 = new Bundle();

						// Unlike case 'a', parts 2 and 3 are used without URL decoding, and part 2
						// must parse as an int.
						searchBundle2.putBoolean("useShopNumber", true);
						searchBundle2.putInt("shopNumber", Integer.parseInt(type.getPathPart(2)));
						searchBundle2.putCharSequence("searchString", type.getPathPart(3));

						Message searchMsg2 = new Message();
						searchMsg2.what = 67;
						searchMsg2.obj = searchBundle2;
						barcodeHandler.sendMessage(searchMsg2);
						break;
					case 'c':
						String channelName = type.getPathPart(2);

						this.openChannel(channelName, channelName);
						break;
					case 'e':
						//jump to marketplace search
						String shopNrMarketplace = type.getPathPart(2);
						String searchStringMarketplace = type.getPathPart(3);
						// Only path part 3 is used, as the search string.
						this.openSearch(searchStringMarketplace);
						break;
					case 'f':
						// open marketplace page
						Intent marketplaceSearch = new Intent(Intent.ACTION_VIEW, Uri.parse(type.getUrl()));
						startActivity(marketplaceSearch);
						break;

					// default: show not supported message
					default:
						this.errorMessage = getString(R.string.qr_codeNotSupported);
						handler.sendEmptyMessage(4);
						barcodeHandler.sendEmptyMessage(0);
						break;
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				barcodeHandler.sendEmptyMessage(99);
				return;
			}
		}

		// If no correct url or no supported url, return scanfailure message
		barcodeHandler.sendEmptyMessage(15);
	}

	public void textSearchClicked(View v) {

		webResult.setVisibility(View.GONE);

		final String searchString = searchText.getText().toString();

		// An empty field does nothing; whitespace-only text is passed on and then ignored by
		// search().
		if (searchString == null || searchString.equals("")) {
			return;
		} else {
			
			// Price bounds from the previous query must not limit the new one.
			minPrice = -1;
			maxPrice = -1;
			if (this.isInShop()) {
				this.search(searchString.toString(), this.getShopId());
			} else {			
				this.search(searchString.toString(), 0);
			}
		}
	}

	public final void search(String query, int shopId) {

		// A null or blank query is ignored; lowercasing does not affect the blank check.
		if (query != null && !query.toLowerCase(Locale.ENGLISH).trim().equals("")) {
			// get rid of buttons...
			searchButtonWrapper.setVisibility(View.GONE);
			resultWrapper.setVisibility(View.VISIBLE);
			resultLabel.setText(getString(R.string.search) + "...");
			resultLabel.setVisibility(View.GONE);
			
			// searchString is stored before the load thread starts, so the thread and the header
			// see the new query.
			this.searchString = query;
			updateListHeader(searchString, true);
			
			this.showLoadingDialog(getString(R.string.searching));

			// Callers pass 0 as shopId when not inside a shop.
			new BarcodePageTypeLoadThread(this, shopId).start();
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		}
	}
	/**
	 * Adds search results to the list and the categoryResult
	 */
	public final void addSearchResults() {
		if (searchResult != null) {
			
			adapter.addResults(searchResult);
			adapter.notifyDataSetChanged();
			if (categoryResult != null) {
				categoryResult.parse(searchResult.getRawJson());
			}
			updateListHeader(searchString, true);
		}
	}

	public final void showSearchResult() {
		// Null or a result with items shows the list, replacing its content; a result with no
		// items but a url opens that url with ACTION_VIEW; no items and no url changes nothing.
		if (searchResult == null || searchResult.hasItems()) {
			webResult.setVisibility(View.GONE);
			productListView.setVisibility(View.VISIBLE);
			resultWrapper.setVisibility(View.VISIBLE);
			belowScanButtonBar.setVisibility(View.VISIBLE);
			if (adapter != null && adapter.products != null) {
				adapter.clear();
				if (searchResult != null) {
					adapter.addResults(searchResult);
				}
			}			
			
		} else {
			String url = searchResult.getUrl();
			if (url != null && url.length() > 0) {
				try {
					Intent httpurl = new Intent(android.content.Intent.ACTION_VIEW);
					httpurl.setData(Uri.parse(searchResult.getUrl()));
					startActivity(httpurl);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
					this.showErrorMessage(getString(R.string.scanner_url_not_supported));
				}
			}
		}
	}

	public void newSearch(View v) {
		// Goes through onBackPressed, so an open dialog is closed first and an active result fades
		// back to the search field.
		onBackPressed();
	}

	public void endSearch(View v) {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * tints the title bar icons, refreshes the options menu if requested
	 */
	@Override
	public final void showOptionsMenuIcons(boolean resetMenu) {

		if (resetMenu) {
			invalidateOptionsMenu();
		}
		int color = this.getResources().getColor(R.color.darkestgray);
		LightingColorFilter filter = new LightingColorFilter(color, 0x101010);
		ImageView homeIcon = (ImageView) findViewById(R.id.startPage);
		ImageView cartIcon = (ImageView) findViewById(R.id.Cart);
		ImageView infoIcon = (ImageView) findViewById(R.id.ShopInfo);
		findViewById(R.id.Search);

		homeIcon.setColorFilter(filter);
		cartIcon.setColorFilter(filter);
		infoIcon.setColorFilter(filter);
	}

	/**
	 * Toggles the sort dialog together with the overlay; the click listeners are set again on each
	 * call, which just replaces the previous ones.
	 */
	public void openSortDialog(View view) {
		this.rangeDialog.setVisibility(View.GONE);

		if (this.sortDialog.getVisibility() == View.VISIBLE) {
			this.sortDialog.setVisibility(View.GONE);
			this.sortMenu.setVisibility(View.GONE);
		} else {
			this.sortMenu.setVisibility(View.VISIBLE);
			this.sortDialog.setVisibility(View.VISIBLE);
		}
		TextView preiswert = (TextView) this.findViewById(R.id.preiswert);
		TextView teuer = (TextView) this.findViewById(R.id.teuer);
		TextView relevanz = (TextView) this.findViewById(R.id.relevanz);

		// Set Listeners
		preiswert.setOnClickListener(this);
		teuer.setOnClickListener(this);
		relevanz.setOnClickListener(this);

	}

	public void openFilterView(View view) {

	}
	
	public void closeSortDialogs(View view) {
		this.sortDialog.setVisibility(View.GONE);
		this.rangeDialog.setVisibility(View.GONE);
		this.sortMenu.setVisibility(View.GONE);
	}

	/**
	 * A new RangeSeekBar replaces the previous one on each open; the labels format the selection
	 * times 100 as cents, so a selectedMin of 5 shows as formatCents("500", id).
	 */
	public void openRangeDialog(View view) {
		this.sortDialog.setVisibility(View.GONE);

		if (this.rangeDialog.getVisibility() == View.VISIBLE) {
			this.rangeDialog.setVisibility(View.GONE);
			this.sortMenu.setVisibility(View.GONE);
		} else {
			this.sortMenu.setVisibility(View.VISIBLE);
			this.rangeDialog.setVisibility(View.VISIBLE);
		}
		TextView smallestPrice = (TextView) this.findViewById(R.id.smallestPrice);
		TextView highestPrice = (TextView) this.findViewById(R.id.highestPrice);
		RangeSeekBar rangeseekBar = new RangeSeekBar(this.minPrice, this.maxPrice, this, true);
		if (this.selectedMin == -1 && this.selectedMax == -1) {
			this.selectedMin = this.minPrice;
			// The upper selection starts one above maxPrice.
			this.selectedMax = this.maxPrice + 1;
		}

		smallestPrice.setText(com.telbero.android.controller.PriceUtils.formatCents(this.selectedMin * 100 + "", getCurrencyId()));
		highestPrice.setText(com.telbero.android.controller.PriceUtils.formatCents(this.selectedMax * 100 + "", getCurrencyId()));


		rangeseekBar.setSelectedMinValue(this.selectedMin);
		rangeseekBar.setSelectedMaxValue(this.selectedMax);

		// With notify while dragging on, PriceRangeTextCallback updates the two price labels live,
		// and PriceRangeCallback gets the final range.
		rangeseekBar.setNotifyWhileDragging(true);
		ResultCallback seekListener = new PriceRangeTextCallback(this, smallestPrice, highestPrice);
		rangeseekBar.setOnRangeSeekBarChangeListener(seekListener);

		ResultCallback finishedListener = new PriceRangeCallback(this);
		rangeseekBar.setOnRangeSettingFinishedListener(finishedListener);
		
		ViewGroup rangeBarWrapper = (ViewGroup) this.findViewById(R.id.rangebar);
		rangeBarWrapper.removeAllViews();
		rangeBarWrapper.addView(rangeseekBar);
		InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(rangeBarWrapper.getWindowToken(), 0);

	}

	@Override
	public void onClick(View v) {
		// The three sort choices show loading, close the overlay, set sortType and the button
		// label, then reload; the new sortType is persisted on pause or back.
		switch (v.getId()) {
		case R.id.newSearch:
			newSearch(v);
			break;
		case R.id.setSort:
			this.openSortDialog(v);
			break;
		case R.id.setRange:
			this.openRangeDialog(v);
			break;
		case R.id.setFilter:
			this.openFilterView(v);
			break;
		case R.id.ButtonSearch:
			this.textSearchClicked(v);
			break;
		case R.id.searchText:
			// Tapping the field while the list is empty swaps the list for the search buttons.
			if (this.productListView.getAdapter().isEmpty()) {
				this.productListView.setVisibility(View.GONE);
				searchButtonWrapper.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonShowScanQR:
			this.showScan(v);
			break;
		case R.id.buttonShowScanEAN:
			this.showScan(v);
			break;
		case R.id.buttonShowScanCatalog:
			this.showCatalogScan(v);
			break;
		case R.id.preiswert:
			this.showLoadingDialog(getString(R.string.searching));
			sortDialog.setVisibility(View.GONE);
			sortMenu.setVisibility(View.GONE);
			this.sortType = SORT_ASC;
			sortLabel = getString(R.string.search_sort_cheapest);
			sortButton.setText(sortPrefix + " " + sortLabel);
			this.reloadSearch();
			break;
		case R.id.teuer:
			this.showLoadingDialog(getString(R.string.searching));
			sortDialog.setVisibility(View.GONE);
			sortMenu.setVisibility(View.GONE);
			this.sortType = SORT_DESC;
			sortLabel = getString(R.string.search_sort_costliest);
			sortButton.setText(sortPrefix + " " + sortLabel);
			this.reloadSearch();

			break;
		case R.id.relevanz:
			this.showLoadingDialog(getString(R.string.searching));
			sortDialog.setVisibility(View.GONE);
			sortMenu.setVisibility(View.GONE);
			this.sortType = SORT_RELEVANCE;
			sortLabel = getString(R.string.search_sort_relevance);
			sortButton.setText(sortPrefix + " " + sortLabel);
			this.reloadSearch();
			break;
		case R.id.cashpoint_terms_linkbox:
			this.showTermsDialog(v);
			break;

		
		default:
			break;
		}
	}

	/**
	 * Reloads the current search with a fresh BarcodePageLoadThread that gets this activity.
	 */
	private void reloadSearch() {
		new BarcodePageLoadThread(this).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consume = false;
		switch (v.getId()) {
		case R.id.searchbar:
		case R.id.sortMenu:
			if (this.sortDialog.getVisibility() == View.VISIBLE || this.rangeDialog.getVisibility() == View.VISIBLE) {
				this.hideSortMenu(null);
				break;
			}
			consume = true;
			break;
		}

		return consume;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consume = false;
		switch (v.getId()) {
		// Listen to event "enter" on searchfield!
		case R.id.searchText:
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// The search runs on key up only, but both down and up are consumed so the field
				// never handles Enter itself.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					this.textSearchClicked(v);
				}
				consume = true;
				break;
			}
			break;

		}
		return consume;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (this.searchResult == null) {
			return;
		}
		if (!this.searchResult.hasMore()) {
			return;
		}

		// For first=10, visible=5, total=15 the last row is visible and the next page loads; the
		// non-zero sum stops an empty list (0+0 == 0) from triggering.
		if (((firstVisibleItem + visibleItemCount) == totalItemCount) && !this.loadingMore && visibleItemCount + firstVisibleItem != 0) {
			// start loading next page...
			this.loadingMore = true;
			SearchThread searchThread = new SearchThread(this);
			searchThread.start();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Keeps the soft keyboard visible for the window whenever the field gains focus.
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Listeners are detached and the image fetcher stopped only when an adapter exists; the
		// list's adapter is removed in either case.
		if (adapter != null) {
			searchText.setOnKeyListener(null);
			searchText.setOnFocusChangeListener(null);
			productListView.setOnScrollListener(null);
			adapter.imageFetcher.stopThread2();
			adapter.applyImageUrls();
		}
		productListView.setAdapter(null);
	}

	@Override
	public void onResume() {
		// Hides loading before super.onResume, then restarts the image loader stopped in onPause.
		handler.sendEmptyMessage(4);
		super.onResume();
		if (adapter != null && adapter.imageFetcher != null) {
			adapter.imageFetcher.startLoaderThread();
		}
	}

	/**
	 * Only "sort_type" is written; the serialized string is what onCreate reads back through
	 * getListSettings.
	 */
	private void saveListSettings() {
		this.listSettings.setValue("sort_type", this.sortType);
		this.setListSettings(this.listSettings.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Saving here keeps the sort choice even when the activity is not left through back.
		this.saveListSettings();

		if (adapter != null && adapter.imageFetcher != null) {
			adapter.imageFetcher.stopThread2();
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public void jumpToProductSearch(View v) {
	}

	@Override
	public void onBackPressed() {
		
		// Settings are saved before any branch, so even closing a dialog persists the sort type.
		this.saveListSettings();

		// Back closes the sort dialog first, then the range dialog, then fades an active result
		// back to the search field; only when none applies does the activity go back.
		if (this.sortDialog.getVisibility() == View.VISIBLE) {
			this.sortDialog.setVisibility(View.GONE);
			this.sortMenu.setVisibility(View.GONE);
		} else if (this.rangeDialog.getVisibility() == View.VISIBLE) {
			this.rangeDialog.setVisibility(View.GONE);
			this.sortMenu.setVisibility(View.GONE);
		} else if (searchActive && resultWrapper.getVisibility() == View.VISIBLE) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
			fadeOut.setAnimationListener(new ScrollAnimationListener(this, fadeIn));
			rootView.startAnimation(fadeOut);
			// toggles the soft input
			if (searchText.getText().toString().trim().length() > 0) {
				InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMgr != null) {
					inputMgr.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, 0);
				}
			}

			searchText.requestFocus();
			searchActive = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Closes whichever dialog is open together with the overlay; with none open it does nothing.
	 */
	public void hideSortMenu(View v) {

		if (this.sortDialog.getVisibility() == View.VISIBLE) {
			this.sortDialog.setVisibility(View.GONE);
			this.sortMenu.setVisibility(View.GONE);
		} else if (this.rangeDialog.getVisibility() == View.VISIBLE) {
			this.rangeDialog.setVisibility(View.GONE);
			this.sortMenu.setVisibility(View.GONE);
		}
	}

	
}
