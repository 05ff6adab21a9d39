/*
 * Lists the shops of one category chosen from the app menu. The constructor creates the handlers
 * and the item click listener. onCreate builds a ShopListAdapter over the shared shops list and
 * adds an InfiniteScrollListener for further pages. refresh resets the connection service's paging
 * and cache state, sets the category title, and starts CategoryShopsLoadThread unless dataLoaded
 * is set. The adapter's image fetcher runs between onResume and onPause and is stopped again in
 * onDestroy.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.adapters.ShopListAdapter;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ShopListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse verwaltet die Liste der Shops und Anzeige der Shops, welche über
 * die AppMenüliste der Kategorien gefilter wurden.
 */
public class ShopsByCategoryList extends TelberoActivity implements RefreshCallback, Cacheable {
	
	/**
	 * Row keys matched by position to R.id.icon, R.id.name and R.id.description in onCreate, so
	 * both arrays must stay in the same order.
	 */
	private static final String[] rowKeys = new String[] { "image_url_small", "name", "description" };
	public ShopListAdapter adapter;
	
	ShopListResult categoryShops;
	ShopListResult searchResults;
	
	ListView shopListView;
	
	Handler updateHandler;
	Handler errorHandler;
	
	int currentPage = 0;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * The list the adapter shows; onCreate passes this same list to the adapter.
	 */
	List shops = new ArrayList();
	
	boolean scrolling;
	/**
	 * Once true, refresh starts no new load.
	 */
	boolean dataLoaded = false;
	
	ShopsByCategoryList self;//for inner loader classes
	
	/**
	 * Handlers and the click listener are made here, so they already exist when onCreate attaches
	 * them.
	 */
	public ShopsByCategoryList(){
		super();
		
		//helpers
		this.self = this;
		updateHandler = new ShopsByCategoryListHandler(this);
		errorHandler = new ShopsByCategoryLoadHandler(this);
		
		//listeners
		itemClickListener = new CategoryShopClickListener(this);
		
		currentPage = 0;
		scrolling = false;
	}
	
	/* Methoden von RefreshCallback */
	@Override
	public final void refresh() {
		
		// The paging stop left by earlier lists is cleared and the cache skipped once, so this list
		// loads from the start.
		connectionService.resetNoMorePages(false);
		connectionService.resetRequestCount();
		connectionService.skipNextCache();
		
		
		// The category name from the intent becomes both the header text and the action bar title.
		if (intentExtras != null) {
			String catName = intentExtras.getString("catName");
			if (catName != null) {
				((TextView) findViewById(R.id.header_textview)).setText(catName);
				setActionBarTitle(catName);
			}
		}
		
		/*
		 * dataLoaded avoids reloading the list multiple times
		 */
		if (!dataLoaded && !isFinishing()) {
			
			// The connection service reset above happens on every refresh, even when the load
			// itself is skipped.
			showLoadingMessage();
			new CategoryShopsLoadThread(this).start();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setInShop(false);
		intentExtras = getIntent().getExtras();
		// finish() does not return, so the rest of onCreate still runs with intentExtras null;
		// refresh checks for that.
		if(intentExtras == null){
			Log.w("ShopsByCategoryList","intentExtras == null -> finish()");
			finish();
		}
		
		setContentView(R.layout.shoplist_plus_leiste);
		
		LinearLayout menu = (LinearLayout) findViewById(R.id.button_leiste);
		menu.setVisibility(View.GONE);
		
		
		if (shops == null) {
			shops = new ArrayList();
		}
		
		adapter = new ShopListAdapter(this, 
												   shops,
												   R.layout.shoplist_row_layout, 
												   rowKeys, 
												   new int[] { R.id.icon, R.id.name, R.id.description },
												   cacheDatabase);
		
		shopListView = (ListView) findViewById(R.id.shopListView);
		shopListView.setTextFilterEnabled(true);
		shopListView.setOnItemClickListener(itemClickListener);
		// Receives this activity, which has setScrolling for the listener to update the scrolling
		// flag.
		shopListView.setOnScrollListener(new InfiniteScrollListener(this));
		if (isActionBarEnabled()) {
			setBackTitleFromView(R.id.header_textview);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// must be set to null when closing
		if (shopListView != null){
			shopListView.setOnScrollListener(null);
		}
		// The image fetcher is stopped here as in onPause, and the adapter is detached from the
		// list.
		adapter.imageFetcher.stopThread2();
		shopListView.setAdapter(null);
		
		
		
	}
	
	@Override
	protected void onResume() {
		// In-shop is turned off before super.onResume, so the superclass's resume sees the state
		// for this list.
		setInShop(false);
		super.onResume();
		
		if(adapter != null && adapter.imageFetcher != null){
			adapter.imageFetcher.startLoaderThread();
		}
	}
	
	/**
	 * Called when your activity's onPause() method is called.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(adapter != null && adapter.imageFetcher != null){
			adapter.imageFetcher.stopThread2();
		}
	}
	
	public final void setScrolling(boolean b){
		scrolling = b;
	}
}
