/*
 * Shows a shop's start page: a header image sized to the screen width, a search field, an embedded
 * page that displays start HTML read from shared preferences, and one clickable row per start-menu
 * element. onCreate builds the views and two image loaders. handleStartExtras and onNewIntent copy
 * the shop id and any pending coupon from the intent. refresh reinitialises the embedded page,
 * adds a pending coupon once, and starts ShopPageLoadThread behind a loading message. The loader
 * threads run between onResume and onPause. Row clicks open their link in ChannelPage, either
 * directly or through LinkHandler.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.ConnectionServiceImpl;
import com.telbero.android.controller.ImageCallback;
import com.telbero.android.controller.LinkHandler;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.EmptyCallback;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.controller.image.ItemAdapter;
import com.telbero.android.model.CategoryResult;
import com.telbero.android.model.DebugResponse;
import com.telbero.android.model.ShopInfo;
import com.telbero.android.view.dialog.MoreOptionsDialog;

/**
 * Diese Klasse ist für die anzeige der Shopseite zuständig. Also der Ersten Seite im Shop;
 * 
 */
public class ShopPage extends TelberoMainActivity implements View.OnClickListener, View.OnTouchListener,
		MarkerCallback, RefreshCallback, EmptyCallback, ImageCallback {

	/**
	 * Shop record read by showStartMenu and onClick for the start menu and the shop name; it must
	 * be set before showStartMenu runs.
	 */
	protected ShopInfo shopData;

	/** Header Objekte */
	protected ImageView headerImageView;
	protected TextView searchText;
	/**
	 * Image loader whose thread is started in onResume and stopped in onPause; onNewIntent creates
	 * one if it is still null.
	 */
	protected ImageLoader pageController;
	CategoryResult shopInfo;
	private EmbeddedChannelPage embeddedChannelPage;

	/**
	 * Filled only when the intent carries extras; without extras it stays null and refresh hands
	 * null to the embedded page.
	 */
	private String startHtml;
	private ViewGroup searchWrapper;
	private ViewGroup tableLayout;
	private Button searchButton;

	/**
	 * Its imageLoader field is started and stopped together with pageController in onResume and
	 * onPause.
	 */
	ItemAdapter pageLifecycle;
	String searchQuery = "";
	public MyHorizontalScrollView horizontalScrollView = null;

	boolean enabled = true;

	/**
	 * Set from the intent extras and consumed by refresh or onActivityResult, so the coupon is
	 * added to the cart only once.
	 */
	private boolean hasPendingCoupon = false;
	private CharSequence pendingCouponCode = "";

	/**
	 * Source for cropHeaderBitmap; it must be set before that method is called.
	 */
	Bitmap headerBitmap = null;

	/**
	 * Handler bound to this activity, created with the instance and so before onCreate.
	 */
	Handler uiHandler = new ShopPageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These flags are set before super.onCreate, so the superclass's onCreate already sees
		// this activity registered, refresh enabled and the in-shop state on.
		pushActivity(this);
		setRefreshEnabled(true);
		setInShop(true); 

		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_page);

		System.gc();

		menuClickListener = new ShopPageMenuListener(this);
		moreOptionsDialog = new MoreOptionsDialog(this, menuClickListener);

		pageController = new ImageLoader(this, cacheDatabase, false, false);

		headerImageView = (ImageView) findViewById(R.id.shoppage_header_imageview);

		// calculate width for headerImageView
		float factor = screenWidth / 640f;
		
		// The header keeps a 640:140 ratio scaled to the screen width; for example, a screenWidth
		// of 480 gives factor 0.75, so the header is 480 wide and 105 high.
		int height = Math.round(140f * factor);
		int width = Math.round(640f * factor);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		headerImageView.setLayoutParams(params);

		tableLayout = (ViewGroup) findViewById(R.id.tableLayout);
		findViewById(R.id.shoppage_banner_divider);

		searchWrapper = (ViewGroup) findViewById(R.id.searchTextViewWrapper);
		searchText = (TextView) findViewById(R.id.searchText);
		searchButton = (Button) findViewById(R.id.searchButton);
		embeddedChannelPage = (EmbeddedChannelPage) findViewById(R.id.shopPage_embeddedChannelPage);

		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView);

		// The wrapper's margins are density-scaled, and the negative top margin pulls the search
		// field up over the view above it by 50 scaled units.
		if (this.searchWrapper != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = PriceUtils.scaleForDensity(5, densityDpi);
			lp.topMargin = PriceUtils.scaleForDensity(-50, densityDpi);
			lp.leftMargin = PriceUtils.scaleForDensity(10, densityDpi);
			lp.rightMargin = PriceUtils.scaleForDensity(10, densityDpi);
			this.searchWrapper.setLayoutParams(lp);
		}

		pageLifecycle = new ItemAdapter(this, cacheDatabase);

		searchButton.setOnClickListener(new ShopPageSearchClickListener(this));

		attachKeyListener(searchText, false);

		// When other activities lie below this one, the action bar title reads "back".
		if (isActionBarEnabled() && !isOnlyActivity()) {
			setActionBarTitle(getString(R.string.back));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Uses the same width factor as the header, so the overlap stays proportional; the int cast
	 * truncates toward zero, so a screenWidth of 480 gives -51 × 0.75 = -38.25 and a margin of
	 * -38.
	 */
	public final void adjustChannelPageMargin() {
		
		if(embeddedChannelPage != null) {
			
			float factor = screenWidth / 640f;
			LinearLayout.LayoutParams lpChannelPage = (LinearLayout.LayoutParams) embeddedChannelPage.getLayoutParams();
			lpChannelPage.topMargin = (int) (-51 * factor);
			embeddedChannelPage.setLayoutParams(lpChannelPage);	
		}
	}
	
	@Override
	protected final void handleStartExtras() {
		// Reads the start extras into fields; without extras, the shop id, start HTML and coupon
		// state keep their current values.
		intentExtras = getIntent().getExtras();
		if (intentExtras != null) {
			// A missing or non-positive shop_id leaves the current shopId unchanged.
			if (intentExtras.containsKey("shop_id")) {
				if (intentExtras.getInt("shop_id") > 0)
					setShopId(intentExtras.getInt("shop_id"));
			}
			String logString = "Started List with shopID " + shopId + ".";

			SharedPreferences prefs = getSharedPreferences("telbero", 0);
			startHtml = prefs.getString("shop_start_html", "");

			// Is some coupon to be added?
			if (intentExtras.containsKey("addCouponCode")) {
				// When the flag is true, codeToAdd has to be present, because refresh calls
				// toString on the stored code.
				hasPendingCoupon = intentExtras.getBoolean("addCouponCode");
				pendingCouponCode = intentExtras.getString("codeToAdd");
			}

			String loginGreet = intentExtras.getString("loginGreet");
			// The greeting toast appears only when this is the only activity on the stack and a
			// loginGreet name was passed.
			if (loginGreet != null && isOnlyActivity()) {

				Toast.makeText(getBaseContext(), getString(R.string.hello) + " " + loginGreet, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs first, so TelberoMainActivity routes the result code before the coupon handling
		// below.
		super.onActivityResult(requestCode, resultCode, data);
		// Only single-shop builds take a coupon from a returned result.
		if (getResources().getBoolean(R.bool.singleShop) && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				if (extras.containsKey("addCouponCode")) {
					if (extras.getBoolean("addCouponCode")) {
						addCouponToCart(extras.getString("codeToAdd"), false);
						// The pending state is cleared so a later refresh does not add the same
						// coupon a second time.
						hasPendingCoupon = false;
						pendingCouponCode = "";
					}
				}
			}
		}
	}

	@Override
	public final void refresh() {

		// The embedded page gets the home title, the stored start HTML, a hidden action bar and
		// zoom support left enabled.
		Intent intent = new Intent();
		intent.putExtra("title", getResources().getString(R.string.home));
		intent.putExtra("shop_page_content", startHtml);
		intent.putExtra("hideActionBar", true);
		intent.putExtra("disable_support_zoom", false);
		// The embedded page is re-initialised on every refresh so it picks up the current start
		// HTML.
		// The shop page's layout leaves the embedded page out: no shop data carries start HTML.
		if (embeddedChannelPage != null) {
			embeddedChannelPage.init(this, intent);
			embeddedChannelPage.refresh();
		}
		

		// The pending coupon is added once here and then cleared.
		if (hasPendingCoupon) {
			addCouponToCart(pendingCouponCode.toString(), false);
			hasPendingCoupon = false;
			pendingCouponCode = "";
		}

		getResources().getBoolean(R.bool.singleShop);

		// While finishing, no load starts, although the embedded page and the coupon above have
		// already been handled.
		if (!isFinishing()) {

			showLoadingMessage();
			new ShopPageLoadThread(this).start();
		}
	}

	/**
	 * Called when the user resumes the fragment or activity from a paused
	 * state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the loader threads that onPause stopped.
		if (pageController != null)
			pageController.startLoaderThread();
		if (pageLifecycle != null) {
			if (pageLifecycle.imageLoader != null) {
				pageLifecycle.imageLoader.startLoaderThread();
			}
		}

		// The analytics view is sent only when this is the only activity; its path is built from
		// the shopNumber and shopId integer resources.
		if (isOnlyActivity()) {
			if (isGoogleAnalyticsEnabled()) {
				EasyTracker.getTracker().sendView(
						"/live/app/" + getResources().getInteger(R.integer.shopNumber) + "/android/shops/" + getResources().getInteger(R.integer.shopId) + "/start");
			} else {
				String className = this.getClass().getSimpleName();
			}
		}

		// Clear the search field and keep the keyboard hidden
		if (searchText != null) {
			// The search field is emptied on every resume and the soft keyboard is kept hidden.
			searchText.setText("");

			// Hide the keyboard
			Window window = getWindow();
			if (window != null)
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Called when your activity's onPause() method is called.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops both loader threads; onResume restarts them.
		if (pageLifecycle != null) {
			if (pageLifecycle.imageLoader != null) {
				pageLifecycle.imageLoader.stopThread2();
			}
		}
		if (pageController != null)
			pageController.stopThread2();
	}

	/**
	 * Shows one row per content element of the shop's start menu (its categories, catalogues and
	 * legal texts); onClick opens a row's link.
	 */
	final void showStartMenu() {
		// Clearing first lets repeated calls replace the rows instead of adding more; shopData
		// itself must not be null.
		tableLayout.removeAllViews();
		if (shopData.startMenu == null) {
			return;
		}
		// Every row shares one view id, so onClick and onTouch tell rows apart only through the
		// Bundle tag.
		for (int i = 0; i < shopData.startMenu.contentElements.size(); i++) {
			DebugResponse element = (DebugResponse) shopData.startMenu.contentElements.get(i);
			View row = getLayoutInflater().inflate(R.layout.shop_category_list_row_layout, tableLayout, false);
			((TextView) row.findViewById(R.id.name)).setText(element.getString("title"));
			Bundle extras = new Bundle();
			extras.putCharSequence("link", element.getString("link"));
			// The position indexes back into contentElements in onClick, so that list must not
			// change between showing the rows and a click.
			extras.putInt("position", i);
			row.setId(R.id.shop_page_single_content_element);
			row.setTag(extras);
			row.setOnClickListener(this);
			row.setOnTouchListener(this);
			tableLayout.addView(row);
		}
	}

	public final void refreshNavigationBar(boolean isInShop) {
		// The options menu is rebuilt only when in the shop.
		if (isInShop)
			invalidateOptionsMenu();

		int tintColor = getResources().getColor(R.color.darkestgray);
		// LightingColorFilter multiplies each channel by the tint and adds 0x10, clamped to 255; a
		// white pixel therefore becomes the dark gray plus 0x10 per channel.
		LightingColorFilter filter = new LightingColorFilter(tintColor, 0x101010);

		findViewById(R.id.startPage);
		ImageView cart = (ImageView) findViewById(R.id.Cart);
		ImageView info = (ImageView) findViewById(R.id.ShopInfo);
		ImageView search = (ImageView) findViewById(R.id.Search);

		cart.setColorFilter(filter);
		info.setColorFilter(filter);
		search.setColorFilter(filter);
	}

	@Override
	public final synchronized void setImage(final ImageView imageView, final Bitmap bitmap) {
		// runOnUiThread runs BitmapSetter at once on the UI thread and otherwise posts it there,
		// so loader threads can hand over bitmaps; synchronized serialises concurrent callers.
		this.runOnUiThread(new BitmapSetter(this, imageView, bitmap));
	}

	public final void cropHeaderBitmap() {
		// Takes the 270×88 region starting at x=10, so headerBitmap must be at least 280 pixels
		// wide and 88 high, or createBitmap throws IllegalArgumentException.
		Bitmap newBitmap = Bitmap.createBitmap(headerBitmap, 10, 0, 270, 88);
		setActionBarBackground(newBitmap);
	}

	public final void showMoreOptions() {
		// The options are rebuilt on each call; settings always comes first, followed by order
		// history when logged in or login when not.
		moreOptionsDialog.clearOptions();
		if (isLoggedIn()) {
			moreOptionsDialog.addOption(getString(R.string.settings), R.id.menuSettings);
			moreOptionsDialog.addOption(getString(R.string.order_history), 9);
		} else {
			moreOptionsDialog.addOption(getString(R.string.settings), R.id.menuSettings);
			moreOptionsDialog.addOption(getString(R.string.login), R.id.menuLogin);
		}

		// The impressum entry is left out for the "us" market only.
		if (!getMarketProperty("id").equalsIgnoreCase("us"))
			moreOptionsDialog.addOption(getString(R.string.impressum), 6);

		moreOptionsDialog.addOption(getString(R.string.agb), 2);
		moreOptionsDialog.addOption(getString(R.string.common_privacy), 3);
		moreOptionsDialog.addOption(getString(R.string.version), 4);

		// Dialog 30 is shown only while the activity is not finishing.
		if (!isFinishing()) {
			showDialog(30);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		Log.w("ShopPage", "onNewIntent called");

		// Uses the two-argument ImageLoader constructor and starts the thread at once, because
		// onResume may already have run.
		if (pageController == null) {

			pageController = new ImageLoader(this, cacheDatabase);
			pageController.startLoaderThread();
		}

		// Reads the same shop id and coupon extras as handleStartExtras, but not the start HTML or
		// the greeting.
		intentExtras = intent.getExtras();
		if (intentExtras != null) {
			if (intentExtras.containsKey("shop_id")) {
				if (intentExtras.getInt("shop_id") > 0)
					setShopId(intentExtras.getInt("shop_id"));
			}

			// Is some coupon to be added?
			if (intentExtras.containsKey("addCouponCode")) {
				hasPendingCoupon = intentExtras.getBoolean("addCouponCode");
				pendingCouponCode = intentExtras.getString("codeToAdd");
			}

			String logString = "Started List with shopID " + shopId + ".";
		}

		// refresh applies any coupon taken from the new intent and reloads the page.
		refresh();
	}

	@Override
	public void onBackPressed() {
		// check if it is the last activity ...
		if (activityCount <= 1) {
			// stop the connection service
			stopService(new Intent(getApplicationContext(), ConnectionServiceImpl.class));
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.random_picture_layout:

				// The product values are read from view tags keyed by R.id.ShopInfo and
				// R.id.product_description.
				openProductDetails((String) v.getTag(R.id.ShopInfo), (String) v.getTag(R.id.product_description), false);

				break;

			case R.id.shop_page_single_content_element:

				Bundle extras = (Bundle) v.getTag();
				String link = extras.getCharSequence("link").toString();

				String debugString = "Found link: " + link;

				// Links without the telbero prefix open as a plain web page in ChannelPage,
				// titled from the menu entry or the shop name.
				if (!link.startsWith("telbero")) {
					// The title comes from the clicked menu element, found by its stored position,
					// with the shop name as fallback.
					String linkTitle = ((DebugResponse) shopData.startMenu.contentElements.get(extras.getInt("position"))).getString("title");
					if (linkTitle == null) {
						linkTitle = shopData.getString("name");
					}

					Intent newChannelPageIntent = new Intent(getApplicationContext(), ChannelPage.class);

					if (playgroundActive)
						newChannelPageIntent.putExtra("start_url", link);
					else
						newChannelPageIntent.putExtra("start_url", link);

					newChannelPageIntent.putExtra("title", linkTitle);
					startActivityForResult(newChannelPageIntent, 0);

				} else {
					// telbero links go to LinkHandler, and a page it returns opens in ChannelPage
					// with the handler's title; a null result opens nothing.
					LinkHandler linkHandler = new LinkHandler(link, this);
					String page = linkHandler.performAction();
					if (page != null && page != "") {
						Intent intent = new Intent(getApplicationContext(), ChannelPage.class);
						intent.putExtra("start_url", page);
						intent.putExtra("title", linkHandler.getTitle());
						startActivityForResult(intent, 0);
					}
				}
				break;

			case R.id.cashpoint_terms_linkbox:

				// showTermsDialog receives the clicked view.
				showTermsDialog(v);
				break;

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		// Animation-Stuff
		switch (v.getId()) {

			case R.id.shop_page_single_content_element:

				switch (motionEvent.getAction()) {

					case MotionEvent.ACTION_UP:

						// Only the release of a touch on a menu row plays the fade animation.
						Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_shopmenu);
						v.startAnimation(a);
						break;
				}

				break;
		}

		// Returning false leaves the event unconsumed, so the row's click listener still fires
		// after the animation starts.
		return false;
	}
}
