package com.telbero.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.adapters.CatalogListAdapter;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.CatalogList2;
import com.telbero.android.view.catalogView.CatalogPageEXPERIMENTAL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a list of catalogs
 */
public class CatalogList extends TelberoActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshCallback, com.telbero.android.controller.image.Cacheable {

	/**
	 * Keys read from each catalog row map; their order must match the view ids passed to the
	 * adapter in onCreate (icon, name, description, has_items_indicator).
	 */
	private static final String[] columnNames = new String[] {"image_url_small@2x", "name", "description", "is_orderable"};

	// view
	public CatalogListAdapter adapter;
	MyListView listView;

	// aktueller Zustand, im Ladevorgang?
	boolean loading = false;

	// shop number from the intent extras
	int shopNumber=0;

	// model
	CatalogList2 catalogSource;

	//Handler
	Handler scrollHandler = new CatalogListHandler(this);
	Handler loadHandler = new CatalogListHandler2(this);

	LinearLayout footerView = null;

	// Offset fuer das Nachladen weiterer Seiten
	int pageOffset = 0;

	private List catalogs = new ArrayList();

	// aktuelle Liste
	String listName = "highlights";

	private String startupListName = "highlights";

	private LinearLayout loadMoreView = null;
	private LinearLayout buttonBar = null;

	// ob beim letzten Request Daten kamen
	boolean hasMore = false;
	// wenn auf true gesetzt wird, bleibt das Nachladen von Daten abgeschaltet
	boolean loadDone = false;

	Runnable loadMoreRunnable = new CatalogLoadRunnable(this);

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> av, View lv, int position, long id) {
		if (position >= adapter.items.size()) {
			return;
		}
		// The row map holds id and pagesCount as strings; a missing or non-numeric value makes
		// parseInt throw here.
		final int catalogId = Integer.parseInt((String) ((Map<String, String>) adapter.items.get(position)).get("id"));
		final int pagesCount = Integer.parseInt((String) ((Map<String, String>) adapter.items.get(position)).get("pagesCount"));
		Bundle mBundle = new Bundle();
		mBundle.putInt("catalogId", catalogId);
		mBundle.putInt("pagesCount", pagesCount);
		// The catalog id and page count travel to the page viewer as int extras under "catalogId"
		// and "pagesCount".
		Intent myIntent = new Intent(getBaseContext(), CatalogPageEXPERIMENTAL.class);
		myIntent.putExtras(mBundle);
		startActivityForResult(myIntent, 0);
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Button buttonCat = (Button) findViewById(R.id.catalogues_highlights);
		Button buttonAll = (Button) findViewById(R.id.all_catalogues);
		// Es sollen immer die aktuellen Daten geladen werden
		connectionService.resetNoMorePages(false);
		connectionService.resetRequestCount();
		connectionService.skipNextCache();
		// Fuer weiteres Nachladen vorbereiten
		pageOffset = 0;
		loadDone = false;
		// bei Buttonwechsel Inhalte verwerfen bzw. Auswahl für ifnhaltliche Verarbeitung merken

		switch (v.getId()) {
		case R.id.catalogues_highlights:
			// The old rows are dropped and the adapter notified before the request starts, so
			// stale entries from the other list never show while loading.
			adapter.items.clear();
			adapter.notifyDataSetChanged();
			buttonCat.setBackgroundResource(R.drawable.background_gradient_button_selected);
			buttonAll.setBackgroundResource(R.drawable.background_transparent_border1);
			// The highlights button starts CatalogRefreshThread, while the all button starts
			// CatalogLoadThread.
			listName = "highlights";
			// Request an Server absetzen
			loadHighlightCatalogs();
			break;

		case R.id.all_catalogues:
			adapter.items.clear();
			adapter.notifyDataSetChanged();
			buttonCat.setBackgroundResource(R.drawable.background_transparent_border1);
			buttonAll.setBackgroundResource(R.drawable.background_gradient_button_selected);
			listName = "alle";
			// Request an Server absetzen
			loadAllCatalogs();
			break;

		default:
			break;
		}

	}

	/**
	 * Manually start the loading thread
	 */
	private synchronized void loadHighlightCatalogs() {
		// No thread starts once loading is marked done or the activity is finishing; synchronized
		// keeps two clicks from both passing this check at once.
		if (!loadDone && !isFinishing()) {
			showLoadingMessage();
			new CatalogRefreshThread(this).start();
		}
	}

	/**
	 * Manually start the loading thread
	 */
	private synchronized void loadAllCatalogs() {
		if (!loadDone && !isFinishing()) {
			showLoadingMessage();
			new CatalogLoadThread(this).start();
		}
	}

	/** 
	 * This method is called, when this page should show current data. Cached data is discarded and the
	 * loading thread for all catalogs is started.
	 */
	@Override
	public final void refresh() {
		// Es sollen immer die aktuellen Daten geladen werden
		connectionService.resetNoMorePages(false);
		connectionService.resetRequestCount();
		connectionService.skipNextCache();
		//TODO: check if the switch is really necessary
		switch (ShopListMode.valueOf( startupListName.toString() )) {
		case highlights:
			// Request an Server absetzen
			loadAllCatalogs();
			break;
		default:
			// Request an Server absetzen
			loadAllCatalogs();
			break;
		}
	}

	/* 
	 * Called when the activity is first created. 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration and auto init are set before super.onCreate so the base activity sees them
		// during its own setup.
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);

		// reads the shop number from the extras
		intentExtras = getIntent().getExtras();
		// A non-zero shop number means the list belongs to one shop, so the highlights/all button
		// bar is hidden below.
		if (intentExtras != null && intentExtras.containsKey("shop_number")) {
			shopNumber = intentExtras.getInt("shop_number");
		}

		setContentView(R.layout.catalog_list_plus_leiste);
		loadMoreView = (LinearLayout) findViewById(R.id.listViewLoadMore);
		buttonBar = (LinearLayout) findViewById(R.id.button_leiste);
		// Buttonleiste nicht anzeigen, wenn eine Shopnummer uebergeben wurde
		if (shopNumber != 0) {
			buttonBar.setVisibility(View.GONE);
		}
		// create the data list if missing
		if (catalogs == null) {
			catalogs = new ArrayList();
		}
		// Create an array to specify the fields we want to display in the list & bind it to custom listview adapter
		adapter = new CatalogListAdapter(this, catalogs, R.layout.cataloglist_row_layout, columnNames, new int[] {R.id.icon, R.id.name, R.id.description, R.id.has_items_indicator}, cacheDatabase);
		// The footer is inflated with no parent and added to loadMoreView at once, so it shows
		// before any load finishes.
		footerView = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		// Footer hier schon aktivieren
		loadMoreView.addView(footerView);
		// Get a reference to the ListView holder
		listView = (MyListView) this.findViewById(android.R.id.list);
		// The terms box is added as a list footer before setAdapter is called on the list.
		if (isSingleShop() && isTrustedShop()) {
			// terms box as list footer
			LinearLayout termsFooter = new LinearLayout(getBaseContext());
			termsFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			LinearLayout termsLinkbox = (LinearLayout) View.inflate(this, R.layout.terms_linkbox, null);
			LinearLayout.LayoutParams termsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are set in raw pixels, not dp.
			termsParams.setMargins(10, 10, 10, 10);
			termsFooter.addView(termsLinkbox);
			termsLinkbox.setLayoutParams(termsParams);
			// set terms text
			TextView termsTextView = (TextView) termsLinkbox.findViewById(R.id.cashpoint_terms_text);
			termsTextView.setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
			termsLinkbox.setBackgroundResource(android.R.color.transparent);
			listView.addFooterView(termsFooter);
		}
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(this);
		// get the highlights and all buttons
		Button buttonCat = (Button) findViewById(R.id.catalogues_highlights);
		Button buttonAll = (Button) findViewById(R.id.all_catalogues);
		// add on click listener to each btn
		buttonCat.setOnClickListener(this);
		buttonAll.setOnClickListener(this);
		// default settings in case of onCreate didn't provide the desired startup mode.
		startupListName = "highlights"; // default
		// A "startupListName" extra overrides the highlights default; listName starts equal to it.
		if (intentExtras != null) {
			String tmpName = intentExtras.getString("startupListName");
			if (tmpName != null) {
				startupListName = tmpName;
			}
		}
		listName = startupListName;

		String debugMessage = "onCreate(): startupListName defined: " + startupListName;
		// set the selected button btn 1
		switch (ShopListMode.valueOf(startupListName)) {
		case highlights:
			buttonCat.setBackgroundResource(R.drawable.background_gradient_button_selected);
			break;
		default:
			buttonAll.setBackgroundResource(R.drawable.background_gradient_button_selected);
			break;
		}
		listView.setOnScrollListener(new CatalogScrollListener(this));
		if (isActionBarEnabled()) {
			setBackTitleFromView(R.id.header_textview);
		}
	} 

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Listeners are detached so the list holds no reference back to this activity after
		// destruction.
		if (listView != null) {
			listView.setOnScrollListener(null);
			listView.setOnItemClickListener(null);
		}

		// This call is outside the null check, so a null listView throws here.
		listView.setAdapter(null);
		super.onDestroy();
		System.gc();
	}

	/* (non-Javadoc)
	 * @see com.telbero.android.view.TelberoActivity#onResume()
	 */
	@Override
	protected void onResume() {
		// Marks the user as outside a shop before the base onResume runs.
		setInShop(false);
		super.onResume();
		// Image fetching is resumed here and paused in onPause, so no images load while the
		// activity is in the background.
		if (adapter != null && adapter.imageFetcher != null) {
			adapter.imageFetcher.startLoaderThread();
		}


	}

	/* (non-Javadoc)
	 * @see com.telbero.android.view.TelberoActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null && adapter.imageFetcher != null) {
			adapter.imageFetcher.stopThread2();
		}
	}

	public final void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
}
