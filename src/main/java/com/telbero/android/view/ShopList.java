package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.adapters.ShopListAdapter;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ShopListResult;

import java.util.ArrayList;
import java.util.List;

public class ShopList extends TelberoActivity implements RefreshCallback, Cacheable {
	
	/**
	 * Data keys shown in each row
	 */
	private static final String[] rowFields = new String[]{"image_url_small@2x", "name", "description"};
	
	/**
	 * The list view of the shops
	 */
	MyListView lv;
	
	/*
	 * Navigation buttons
	 */
	Button allShopsButton;
	Button topShopsButton;
	Button newShopsButton;
	Button categoriesButton;
	Button testShopsButton;
	
	/**
	 * Busy flag
	 */
	boolean busy = false;
	
	/**
	 * Cached shop list result
	 */
	ShopListResult shopsCache;
	
	/**
	 * Cached list result
	 */
	ShopListResult listCache;
	
	/**
	 * Handler reference
	 */
	Handler handler = new ShopListHandler(this);
	
	/**
	 * The list adapter of the shop table
	 */
	public ShopListAdapter adapter;
	
	/**
	 * The list footer view
	 */
	ViewGroup footerView = null;
	
	/**
	 * Container holding the footer view
	 */
	private ViewGroup loadMoreContainer = null;

	/**
	 * Name of the current list
	 */
	String currentListName = "kategorien";
	
	/**
	 * Start list of shop/visit page
	 */
	private String startupListName = "kategorien";
	
	/**
	 * Page offset
	 */
	int pageOffset = 0;
	
	/**
	 * Listens to shop list item selections
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ShopListItemClickListener(this);

	/**
	 * Shops in the current list
	 */
	List shops = new ArrayList();
	
	/**
	 * Whether a page load is pending
	 */
	boolean loadPending = false;
	
	/**
	 * Whether a list is currently loading
	 */
	boolean loading = false;
	
	/**
	 * Tab button click, re-loads the appropriate data
	 */
	private View.OnClickListener tabClickListener =  new ShopTabClickListener(this);
	
	/**
	 * Reference for the shoplist view
	 */
	ShopList selfActivity = this;
	
	Runnable refreshRunnable = new ShopListPageLoader(this);
	
	/**
	 * Gets the list of new shops
	 */
	synchronized final void loadNewShops() {
		if(!loading && !isFinishing()) {
			showLoadingMessage();
			new NewShopsLoadThread(this).start();
		}
	}
	
	/**
	 * Gets the list of highlighted shops
	 */
	synchronized final void loadHighlights() {
		if(!loading && !isFinishing()) {
			showLoadingMessage();
			new HighlightsLoadThread(this).start();
		}
	}
	
	/**
	 * Gets the list of top shops
	 */
	public synchronized final void loadTopShops() {
		if(!loading && !isFinishing()) {
			showLoadingMessage();
			new HighlightsLoadThread(this).start();
		}
	}
	
	/**
	 * Gets the list of all available categories
	 */
	synchronized final void loadCategories() {
		if(!loading && !isFinishing()) {
			showLoadingMessage();
			new ShopListLoadThread(this).start();
		}
	}
	
	/**
	 * Gets the list of all shops
	 */
	synchronized final void loadAllShops() {
		if(!loading && !isFinishing()) {
			showLoadingMessage();
			new ShopListFetchThread(this).start();
		}
	}
	
	/**
	 * Reloads the startup list
	 */
	@Override
	public final void refresh() {
		// Paging and earlier results are reset before reloading, so the reloaded list starts over
		// from the first page.
		pageOffset = 0;
		connectionService.resetNoMorePages(false);
		shops.clear();
		setLoadPending(false);
		// startupListName must match a CatalogSortMode constant, or valueOf throws
		// IllegalArgumentException.
		CatalogSortMode ln = CatalogSortMode.valueOf(startupListName.toString());
		// Only the "neu" list shows activation dates in its rows.
		if(ln == CatalogSortMode.neu)
			adapter.setShowActivationDate(true);
		else adapter.setShowActivationDate(false);
	
		switch(ln) {
			case highlights: loadHighlights(); break;
			case kategorien: loadCategories(); break;
			case neu: loadNewShops(); break;
			default: loadAllShops();
		}
		
	}
	
	/**
	 * Opens the activity page, defines user interface and global data to be shown
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		// The current and root activity are set before super.onCreate, so the base class sees them
		// during its own setup.
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		
		intentExtras = getIntent().getExtras();
		
		setContentView(R.layout.shoplist_plus_leiste);
		loadMoreContainer = (ViewGroup)findViewById(R.id.listViewLoadMore);
		// Create an empty adapter we will use to display the loaded data.
        if(shops == null)
        	shops = new ArrayList();
        // The adapter holds the shops list itself, so the loaders can fill it and the rows then
        // update.
        adapter = new ShopListAdapter(this, shops, R.layout.shoplist_row_layout, rowFields, new int[]{R.id.icon, R.id.name, R.id.description}, cacheDatabase);
        // Add the footer to indicate the reloading of next items
        footerView = (ViewGroup)getLayoutInflater().inflate(R.layout.list_footer, null);
        loadMoreContainer.addView(footerView);
        lv = (MyListView) this.findViewById(R.id.shopListView);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(itemClickListener);
        
        // The list menu buttons
        newShopsButton = (Button) findViewById(R.id.neue_shops);
        topShopsButton = (Button) findViewById(R.id.top_shops);
        allShopsButton = (Button) findViewById(R.id.alle_shops);
        categoriesButton = (Button) findViewById(R.id.shop_kategorien);
        testShopsButton = (Button) findViewById(R.id.shop_testshops);
        if(isLoggedIn() && isShowTestshops()) {
        	testShopsButton.setVisibility(View.VISIBLE);
        }
        newShopsButton.setOnClickListener(tabClickListener);
        topShopsButton.setOnClickListener(tabClickListener);
        allShopsButton.setOnClickListener(tabClickListener);
        categoriesButton.setOnClickListener(tabClickListener);
        testShopsButton.setOnClickListener(tabClickListener);
        
        startupListName = "kategorien";
        
        // An intent extra can override the default "kategorien" start list.
        if(intentExtras != null) {
        	String fromClipboard = intentExtras.getString("startupListName");	
	        if(fromClipboard != null)
	            startupListName = fromClipboard;
	    }
        
	    currentListName = startupListName;
		
	    // Unused startup message
	    String startupName = "onCreate(): startupListName defined: " + startupListName;
	    
	    switch(CatalogSortMode.valueOf(startupListName)) {
			// The "highlights" list is marked as selected on the top shops button.
			case highlights: topShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected); break;
			case kategorien: categoriesButton.setBackgroundResource(R.drawable.background_gradient_button_selected); break;
			case neu: newShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected); break;
			default:
				allShopsButton.setBackgroundResource(R.drawable.background_gradient_button_selected);
		}
	
	 	lv.setOnScrollListener(new ShopListScrollListener(this));
	 	
	 	if(this.isActionBarEnabled())
	 		setBackTitleFromView(R.id.header_textview);
		
    }
	
	@Override
	protected void onDestroy() {
		// Listeners are detached before teardown so no callbacks arrive after destroy; lv and
		// adapter are then used without a null check.
		if(lv != null) {
			lv.setOnScrollListener(null);
			lv.setOnItemClickListener(null);
		}
		adapter.imageFetcher.stopThread2();
		lv.setAdapter(null);
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void onResume() {
		setInShop(false);
		super.onResume();
		// The image loader runs only while the activity is in the foreground and is stopped again
		// in onPause.
		if(adapter != null && adapter.imageFetcher != null)
			adapter.imageFetcher.startLoaderThread();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(adapter != null && adapter.imageFetcher != null)
			adapter.imageFetcher.stopThread2();
	}

	public final void setLoadPending(boolean loadPending) {
		this.loadPending = loadPending;
		
	}

	/**
	 * Gets the list of test shops
	 */
	synchronized final void loadTestShops() {
		if(!loading && !isFinishing()) {
			showLoadingMessage();
			new TestShopsLoadThread(this).start();
		}
	}

	/**
	 * Stops paging of the current list and lets the next list start at the given page offset.
	 */
	final void interruptScrolling(int offset) {
		loadPending = false;
		busy = false;
		pageOffset = offset;
	}

	
}
