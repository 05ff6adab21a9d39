package com.telbero.android.view.catalogView;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.telbero.android.app12535.R;
import com.telbero.android.content.catalog.Catalog;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.dialog.JumpToPageDialog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Page viewer of one catalog: the pages are swiped in a MyCatalogViewPager and loaded in batches
 * of ten; markers on a page lead to its products. Started with the int extras "catalogId" and,
 * optionally, "page" (the page number to open).
 */
public class CatalogPageEXPERIMENTAL extends TelberoActivity implements RefreshCallback {

	/**
	 * Pages are requested in batches of this many. A batch's offset is its first index rounded
	 * down to a multiple of it.
	 */
	private static final int PAGE_BATCH = 10;
	private static final int DIALOG_JUMP_TO_PAGE = 86;

	public Catalog catalog;
	public int catalogId;
	int startOffset = 0;
	int lastPageId;
	boolean openStartPage = false;
	int startPage;
	int startPageIndex = 0;
	/**
	 * Offsets of batches whose loader has been started. The set is synchronized because loader
	 * threads get this page. add() returning false prevents a second loader for the same batch.
	 */
	final Set loadingOffsets = Collections.synchronizedSet(new HashSet());
	/**
	 * Holds the page only weakly, so queued messages do not keep a closed activity alive.
	 */
	final Handler pageHandler = new PageHandler(this);

	private MyCatalogViewPager viewPager;
	private CatalogPagerAdapter adapter;
	private boolean firstPagesLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog_page);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			catalogId = extras.getInt("catalogId");
			if (extras.containsKey("page")) {
				openStartPage = true;
				startPage = extras.getInt("page");
				// The batch holding the start page. For example, page 25 gives (24 / 10) * 10 =
				// 20, and page 0 or 1 gives 0.
				startOffset = Math.max(0, startPage - 1) / PAGE_BATCH * PAGE_BATCH;
			}
		}

		viewPager = (MyCatalogViewPager) findViewById(R.id.pager);
		adapter = new CatalogPagerAdapter(this, viewPager);
		adapter.mode = 0;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				loadAround(position);
			}
		});
	}

	@Override
	public final void refresh() {
		// The first batch is requested only until it has arrived. Later refreshes do nothing.
		if (!firstPagesLoaded && !isFinishing()) {
			showLoadingMessage();
			new FirstPageLoader(this).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The image loader thread runs only while the page is resumed.
		adapter.imageLoader.startLoaderThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.imageLoader.stopThread2();
	}

	/**
	 * Shows an error from any thread.
	 */
	final void showError(String message) {
		showErrorMessage(message);
	}

	/**
	 * Turns to the page with the given number; numbers not in the catalog count as positions
	 * from 1.
	 */
	public final void jumpToPage(int page) {
		if (catalog == null) {
			return;
		}
		// For example, with 30 pages, a number not in the catalog such as 12 turns to index 11. 0
		// gives 0, and 99 gives 29.
		int index = catalog.getPageIndex(page);
		if (index < 0) {
			index = Math.max(0, Math.min(page - 1, adapter.getCount() - 1));
		}
		viewPager.setCurrentItem(index, false);
		loadAround(index);
	}

	/**
	 * Starts a PageLoader for each batch of the position and its neighbours that is missing and
	 * not already loading.
	 */
	private void loadAround(int position) {
		// Covers one page before and two after. For example, position 9 checks 8 to 11, which are
		// batches 0 and 10.
		for (int p = position - 1; p <= position + 2; p++) {
			if (p >= 0 && p < adapter.getCount() && !adapter.hasPage(p)) {
				int offset = p / PAGE_BATCH * PAGE_BATCH;
				if (loadingOffsets.add(Integer.valueOf(offset))) {
					new PageLoader(this, offset).start();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean shown = super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, DIALOG_JUMP_TO_PAGE, Menu.NONE, R.string.catalog_jump_to_page);
		return shown || menu.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == DIALOG_JUMP_TO_PAGE) {
			// The dialog opens only once the catalog is known, since jumpToPage needs it. The item
			// counts as handled either way.
			if (catalog != null && !isFinishing()) {
				showDialog(DIALOG_JUMP_TO_PAGE);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_JUMP_TO_PAGE) {
			JumpToPageDialog dialog = new JumpToPageDialog(this);
			dialog.setupViews();
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * 4711: the first batch is parsed, so the pager is filled and turned to the start page; 4715:
	 * another batch was appended.
	 */
	private static final class PageHandler extends Handler {
		private final WeakReference pageRef;

		PageHandler(CatalogPageEXPERIMENTAL page) {
			pageRef = new WeakReference(page);
		}

		@Override
		public void handleMessage(Message msg) {
			CatalogPageEXPERIMENTAL page = (CatalogPageEXPERIMENTAL) pageRef.get();
			// Messages that arrive after the activity is gone, or before the catalog exists, are
			// dropped.
			if (page == null || page.isFinishing() || page.catalog == null) {
				return;
			}
			page.adapter.catalog = page.catalog;
			page.adapter.addPages(page.catalog.getPages());
			// Every message appends pages. Only 4711 sets the adapter and the start position.
			if (msg.what == 4711) {
				page.firstPagesLoaded = true;
				page.viewPager.setAdapter(page.adapter);
				// Index 0 keeps the pager on its first item.
				if (page.startPageIndex > 0) {
					page.viewPager.setCurrentItem(page.startPageIndex, false);
				}
				page.loadAround(page.viewPager.getCurrentItem());
				page.setActionBarTitle(page.catalog.getString("name"));
			}
		}
	}
}
