/*
 * Runs the shopping cart screen. onCreate collects the view references, and loadCart and the other
 * actions start worker threads. refreshCart renders whatever is in the cart field: it sets which
 * panels are visible from the cart state, then calls bindConnectionService, which rebuilds one
 * view per shop cart and finishes in updateCustomMenu to redraw the footer and favorite list. Edit
 * mode, quantityChanged, hasError with errorMessage, and favoritesNeedReload are shared flags that
 * link clicks, menu actions, pause/resume and the save thread. Dialogs are created by numeric id
 * and reset in onPrepareDialog each time they are shown.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.controller.adapters.FavoriteListAdapter;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.FavouriteListResult;
import com.telbero.android.model.GenericResponse;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShopItem;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.view.dialog.CartDeleteDialog;
import com.telbero.android.view.dialog.CountryListDialog;
import com.telbero.android.view.dialog.CouponDialog;
import com.telbero.android.view.dialog.ProductAttributesDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class CartPage extends TelberoActivity implements OnClickListener, OnLongClickListener, MarkerCallback, RefreshCallback, MessageCallback {
	// Scrolling content
	private ScrollView contentScrollView = null;
	/**
	 * Prompt row for choosing a delivery country. It is shown instead of countryView when the user
	 * is not logged in or has no stored shipping address, and onCreate also assigns it to
	 * countryLabel.
	 */
	private TextView countryNotRegisteredText = null;

	// Cart items
	private LinearLayout cartList = null;
	/**
	 * Position in shippingAddresses of the address whose flag and country name isPlaygroundUsed
	 * shows; it is also passed to the country dialog.
	 */
	int selectedIndex = 0;
	/**
	 * Untyped list whose entries are cast to ShippingAddress wherever they are read. refreshCart
	 * only checks whether it is empty to choose between countryView and the prompt text.
	 */
	public ArrayList shippingAddresses = new ArrayList();

	// References to single views
	boolean countryRequired;
	RelativeLayout trustBadgeWrapper = null;
	Button checkoutButton = null;
	LinearLayout bottomBar = null;
	protected ViewGroup paypalContainer = null;
	private TextView paypalDivider = null;
	private TextView totalPrice = null;
	private Button saveButton = null;
	TextView taxesText = null;
	private TextView cartHeader = null;
	private TextView totalPrice2 = null;
	RelativeLayout totalLayout = null;

	// Favorite list view
	private ViewGroup favoriteContainer = null;

	// Footer
	private ViewGroup asteriskFooter = null;

	// Dialogs
	protected CountryListDialog countryDialog;
	protected CouponDialog couponDialog;
	CartDeleteDialog loadingDialog;

	// Current shop
	protected GenericResponse shopInfo;
	/**
	 * Taken from getCurrencyId in onCreate and passed to PriceUtils.formatCents when the cart
	 * total is formatted.
	 */
	protected CharSequence currencyCode;

	// Adapters
	protected ImageLoader dataLoader;
	CartListAdapter cartAdapter = null;
	protected FavoriteListAdapter favoriteAdapter = null;

	/** Handler triggered on various actions (e.g. cart messages) */
	protected Handler handler = new CartPageHandler(this);

	/**
	 * Whether the cart list is in editing mode. editCart flips it, getShopCountryId picks the save
	 * or edit icon from it, and onBackPressed leaves edit mode instead of closing the page while
	 * it is set.
	 */
	boolean editMode = false;
	/**
	 * Cleared for an empty cart in refreshCart. onPrepareOptionsMenu disables the checkout menu
	 * item while it is false.
	 */
	boolean checkoutEnabled = true;
	String countryId = "DE";
	/**
	 * The favorite list result that was last rendered into favoriteContainer. updateCustomMenu
	 * compares it by identity with favouriteListResult so that it skips rebuilding when nothing
	 * new has arrived.
	 */
	private FavouriteListResult favoriteList = null;
	protected ShoppingCart cart = null;
	private MenuItem editMenuItem;
	/**
	 * Both fields are filled from the start extras in handleStartExtras. They hold a coupon code
	 * that is to be applied when the page starts.
	 */
	protected boolean addCouponOnStart = false;
	protected String couponCodeToAdd = "";
	/**
	 * hasError makes the checkout menu item show errorMessage instead of opening checkout.
	 * refreshCart refills errorMessage from the cart's error_message.
	 */
	protected boolean hasError = false;
	protected boolean errorShown = false;
	/**
	 * Set by each quantity button press and consumed by saveChanges, which starts the sync thread
	 * only when it is true.
	 */
	private boolean quantityChanged = false;
	protected StringBuffer errorMessage = new StringBuffer();
	/**
	 * Set in onPause. When favorites are enabled, onResume uses it to reload them, and
	 * updateCustomMenu clears it after a rebuild.
	 */
	private boolean	favoritesNeedReload = false;

	ImageView editIcon = null;

	ScaleAnimation fadeAnimation;
	private TextView hintText;
	private ViewGroup hintContainer;
	private ImageButton hintCloseButton;
	private TextView asteriskFooterLabel = null;

	protected OnClickListener primaryClickListener = new CartRefreshListener(this);

	protected OnClickListener secondaryClickListener = new CartItemClickListener(this);

	public OnClickListener shopClickListener = new DeliveryCountryClickListener(this);

	@Override
	protected final void handleStartExtras() {
		// Reads the optional extras. callingShop selects the shop, and addCouponCode together with
		// codeToAdd requests a coupon to be added on start.
		intentExtras = getIntent().getExtras();

		if (intentExtras != null) {
			if (intentExtras.containsKey("callingShop")) {
				setShopId(intentExtras.getInt("callingShop"));
			}
			if (intentExtras.containsKey("addCouponCode")) {
				this.addCouponOnStart = intentExtras.getBoolean("addCouponCode");
				this.couponCodeToAdd = intentExtras.getString("codeToAdd");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// pushActivity and setRefreshEnabled are called before super.onCreate runs.
		pushActivity(this);

		setRefreshEnabled(true);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cart_page_future);

		currencyCode = getCurrencyId();

		// These values come from the superclass configuration, so they must be read before the
		// layout decisions below depend on them.
		countryRequired = isTrustedShop() && hasFooterAsteriskText();
		shopInfo = getMarket(getCurrentMarketplace());
		cartAdapter = new CartListAdapter(CartPage.this);

		// Collect UI references
		contentScrollView = (ScrollView)findViewById(R.id.pageContentScrollView);
		cartList = (LinearLayout)findViewById(R.id.linearList);
		checkoutButton = (Button)findViewById(R.id.CheckoutButton);
		bottomBar = (LinearLayout)findViewById(R.id.bottom_control_bar);

		paypalContainer = (ViewGroup)findViewById(R.id.paypalExpressButtonContainer);
		paypalDivider = (TextView)findViewById(R.id.paypalExpressDivider);
		totalPrice = (TextView)findViewById(R.id.totalPriceText);
		findViewById(R.id.addCouponButton);
		saveButton = (Button)findViewById(R.id.saveChangesButton);
		saveButton.setOnClickListener(this);
		this.taxesText = (TextView)findViewById(R.id.taxesText);
		this.cartHeader = (TextView)findViewById(R.id.my_cart_header);
		this.totalPrice2 = (TextView)findViewById(R.id.totalPriceText2);
		countryView = (RelativeLayout)findViewById(R.id.choose_country_view_relative_layout);
		this.totalLayout = (RelativeLayout)findViewById(R.id.totalLayout);
		countryNotRegisteredText = (TextView)findViewById(R.id.country_not_registered_text);
		countryNotRegisteredText.setOnClickListener(this);
		// The superclass field countryLabel points at the same TextView as the delivery country
		// prompt.
		countryLabel = countryNotRegisteredText;
		trustBadgeWrapper = (RelativeLayout)findViewById(R.id.trust_zertifikate_wrapper);

		favoriteContainer = (ViewGroup)findViewById(R.id.favoriteItemContainer);
		hintContainer = (ViewGroup)findViewById(R.id.hintContentContainer);
		hintText = (TextView)findViewById(R.id.hintTextView);
		hintCloseButton = (ImageButton)findViewById(R.id.hintCloseButton);

		asteriskFooter = (ViewGroup)findViewById(R.id.asteriskFooterContainer);
		asteriskFooterLabel = (TextView)findViewById(R.id.asteriskFooterLabel);

		// For a trusted shop, the footer label gets a "* " prefix before the configured text, and
		// the footer is hidden when there is no such text.
		if (isTrustedShop()) {
			if (hasFooterAsteriskText()) {
				asteriskFooterLabel.setText("* " + getFooterAsteriskText());
			} else {
				asteriskFooter.setVisibility(View.GONE);
			}
		}
		// The whole footer is clickable only when a link exists; the click goes to
		// openAsteriskLink in onClick.
		if (hasAsteriskLink()) {
			asteriskFooter.setOnClickListener(this);
		}

        // Scales from full size down to zero on both axes around the view's centre (0.5 of its own
        // width and height) over 1000 ms.
        this.fadeAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.fadeAnimation.setDuration(1000);

		// Set texts
		countryNotRegisteredText.setText(getResources().getString(R.string.cart_choose_delivery_country) + ": " + resolveCountry());

		// Hide "total price"
		this.totalLayout.setVisibility(View.GONE);

		// Hide taxes text
		this.taxesText.setVisibility(View.GONE);

		// Hide trust badges
		this.trustBadgeWrapper.setVisibility(View.GONE);

		if (isActionBarEnabled()) {
			setBackTitleFromView(R.id.cartHeadline);
			setBackTitle(getResources().getString(R.string.back));
		}

		// Set listeners
		countryView.setOnClickListener(this);
		checkoutButton.setOnClickListener(this);
		hintCloseButton.setOnClickListener(this);
		hintText.setOnClickListener(this);
	}

	/**
	 * PayPal Express is shown or hidden as a pair: the button container and its divider always get
	 * the same visibility.
	 */
	void setPaypalButtonVisible(boolean show) {
		if (show) {
			paypalContainer.setVisibility(View.VISIBLE);
			paypalDivider.setVisibility(View.VISIBLE);
		} else {
			paypalContainer.setVisibility(View.GONE);
			paypalDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads paypal_express_display_type from the current market config and shows the PayPal button
	 * only for "default" or "item_details", compared case-insensitively; for example "DEFAULT"
	 * shows it and "disabled" hides it. It returns "disabled" when there is no market config, and
	 * null when the key is missing. The callers in this class ignore the return value.
	 */
	private String initPreferences() {

		// status check
		String serverResponse = "disabled";

		GenericResponse sgstoreconfig = getMarket(getCurrentMarketplace());

		if (sgstoreconfig != null) {
			serverResponse = sgstoreconfig.getString("paypal_express_display_type");

			if (serverResponse != null) {
				if (serverResponse.equalsIgnoreCase("default") || serverResponse.toString().equalsIgnoreCase("item_details")) {
					setPaypalButtonVisible(true);
				} else {
					// not allowed to show paypal button (disabled)
					setPaypalButtonVisible(false);
				}
			} else {
				// not allowed to show paypal button
				setPaypalButtonVisible(false);
			}
		} else {
			// not allowed to show paypal button
			setPaypalButtonVisible(false);
		}

		return serverResponse;
	}

	// Populate cart from data
	public final void refreshCart() {
		// A cart counts as non-empty only when it is non-null and getCartItemsById has at least
		// one entry; every other case takes the empty-cart branch, which also disables checkout.
		checkoutEnabled = true;

		if (cart != null && cart.getCartItemsById().size() > 0) {
			// Cart is not empty, check whether the user is logged in
			if (this.loggedIn) {
				// Check if there are already shipping addresses set, defined by "ShippingAddress" entities
				if (this.shippingAddresses != null && shippingAddresses.size() > 0) {
					// Show country view
					countryView.setVisibility(View.VISIBLE);
					// Hide country selection text
					countryNotRegisteredText.setVisibility(View.GONE);
				} else {
					// Show country selection text
					countryNotRegisteredText.setVisibility(View.VISIBLE);
					// Hide country view
					countryView.setVisibility(View.GONE);
				}
			} else {
				// Show country selection text
				countryNotRegisteredText.setVisibility(View.VISIBLE);
				// Hide country view
				countryView.setVisibility(View.GONE);
			}

			// Checkout is available, show panels
			bottomBar.setVisibility(View.VISIBLE);

			checkoutEnabled = true;
			this.taxesText.setVisibility(View.VISIBLE);
			this.trustBadgeWrapper.setVisibility(View.VISIBLE);

			// Hide "no products in cart" message
			this.cartHeader.setText("");
			// INVISIBLE rather than GONE keeps the header's space in the layout while its text is
			// empty.
			this.cartHeader.setVisibility(View.INVISIBLE);

			// Show total price
			totalPrice.setVisibility(View.VISIBLE);
			totalPrice2.setVisibility(View.VISIBLE);

			// Configure and check the paypal button rules
			initPreferences();

			// Set total
			totalPrice.setText(PriceUtils.formatCents(String.valueOf(cart.getString("amount_complete")), this.currencyCode));

			// Set taxes text
			if (cart.getString("tax_text") != null && !cart.getString("tax_text").equals("null")) {
				this.taxesText.setText(Html.fromHtml(cart.getString("tax_text")));
			}

			// Remember the cart error to show it on checkout
			hasError = false;
			// A missing error key or an error value of 0 means the cart has no error.
			if (cart.hasKey("error") && cart.getInt("error") != 0) {
				// hasError is cleared before this check, so a later refresh without an error
				// lets the checkout menu item start checkout again.
				hasError = true;
				errorShown = true;
				// The buffer is emptied before appending, so it holds only the latest error
				// message and never an accumulation of earlier ones.
				if(errorMessage.length() > 0){
					errorMessage.delete(0, errorMessage.length());
				}
				errorMessage.append(cart.getString("error_message"));
				String errorText = "errorStrungBuffer 1: " + errorMessage.toString();
			}
		} else {
			// User has empty cart

			// Hide country view
			countryView.setVisibility(View.GONE);
			// Hide country selection text
			countryNotRegisteredText.setVisibility(View.GONE);

			// With an empty cart, checkout is disabled and every checkout-related panel is hidden,
			// including the PayPal button.
			checkoutEnabled = false;
			// Hide panels
			bottomBar.setVisibility(View.GONE);

			// Hide taxes text
			this.taxesText.setVisibility(View.GONE);

			// Hide trust badges
			this.trustBadgeWrapper.setVisibility(View.GONE);

			// Display "no products in cart" message
			this.cartHeader.setText(R.string.cart_noProductsInCart);
			this.cartHeader.setVisibility(View.VISIBLE);

			// Hide total
			totalPrice.setVisibility(View.INVISIBLE);
			totalPrice2.setVisibility(View.INVISIBLE);

			// Not allowed to show paypal
			setPaypalButtonVisible(false);
		}

		// This runs after the visibility choices above, so its hiding of totals for a single shop
		// overrides the VISIBLE settings made earlier.
		this.bindConnectionService();

	}

	/**
	 * Rebuilds the cart list from scratch. It removes all rows and asks the adapter for a fresh
	 * view for each shop cart (convertView null), so no row view is reused.
	 */
	private void bindConnectionService() {
		// Reload products
		this.cartAdapter.notifyDataSetChanged();

		// Remove cart items
		cartList.removeAllViews();

		// When there is only one shop, or exactly one shop cart, the combined total and taxes
		// would repeat the shop's own figures, so they are hidden.
		if (isSingleShop() || (this.cart != null && this.cart.getShopCarts() != null && this.cart.getShopCarts().size() == 1)) {
			this.totalLayout.setVisibility(View.GONE);
			this.totalPrice.setVisibility(View.GONE);
			this.totalPrice2.setVisibility(View.GONE);
			this.taxesText.setVisibility(View.GONE);
		}

		if (cart != null && cart.getShopCarts() != null) {
			if (cart.getShopCarts().size() > 0) {
				int c = this.cart.getShopCarts().size();
				for (int i = 0; i < c; i++) {
					// addView gives the row LinearLayout.LayoutParams, so the cast below works.
					// Each row then gets a top and bottom margin of 10 units scaled for the screen
					// density.
					cartList.addView(this.cartAdapter.getView(i, null, null));
					// Add margins
					View v = cartList.getChildAt(i);

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)v.getLayoutParams();
					int bottomMargin = PriceUtils.scaleForDensity(10, densityDpi);
					params.setMargins(0, bottomMargin, 0, bottomMargin);
					v.setLayoutParams(params);
				}
				// Set side padding
				int padding = PriceUtils.scaleForDensity(10, densityDpi);
				cartList.setPadding(padding, 0, padding, 0);

			} else {
				// A cart object with an empty shop cart list shows the total layout. A null cart
				// or a null shop list instead shows the refresh error message.
				this.totalLayout.setVisibility(View.VISIBLE);
			}
		} else {
			showErrorMessage(getString(R.string.error_whileRefreshingCart));
		}

		// Every rebuild ends by refreshing the footer and favorites through updateCustomMenu.
		this.updateCustomMenu();
	}

	/**
	 * View.inflate with a non-null root attaches the layout to parentView and returns parentView
	 * itself, so both lookups search the whole parent and find its first matching views. Callers
	 * clear the container first so that these are the new header's views. A non-null tag makes the
	 * image clickable. headerImageResource -1 hides the image, and the return value is the image
	 * view or null.
	 */
	ImageView addHeaderView(ViewGroup parentView, String title, int headerImageResource, String tag) {
		ImageView headerImage = null;
		if (parentView != null) {
			ViewGroup viewToAdd = (ViewGroup)View.inflate(CartPage.this, R.layout.content_header, parentView);
			headerImage = (ImageView)viewToAdd.findViewById(R.id.headerImage);
			TextView headerText = (TextView)viewToAdd.findViewById(R.id.headerText);

			if (tag != null) {
				headerImage.setTag(tag);
				headerImage.setOnClickListener(this);
			}

			if (title != null && headerText != null) {
				headerText.setTextColor(getResources().getColor(R.color.black));
				headerText.setTextSize(18);
				// The padding is 10 converted through pxToDp with the device density, applied on
				// all four sides of the title.
				int padding = PriceUtils.pxToDp(10.0f, (float)densityDpi);
				headerText.setPadding(padding, padding, padding, padding);
				headerText.setTypeface(Typeface.DEFAULT_BOLD);
				headerText.setText(title);
			}

			if (headerImageResource != -1 && headerImage != null) {
				headerImage.setImageResource(headerImageResource);
				// Expand touch area of the header image
				parentView.post(new TouchAreaExpander(headerImage, 36));
			} else {
				headerImage.setVisibility(View.GONE);
			}
		}
		return headerImage;
	}

	final void updateCustomMenu() {

		// The footer is visible only when footer text exists, the shop is trusted, and either the
		// cart has items or an available shop, or favorites are enabled ("1") with at least one
		// favorite item.
		if (hasFooterAsteriskText()) {
			if (isTrustedShop() && ((this.cart != null && (this.cart.getCartItemsById().size() > 0 || this.cart.hasAvailableShop())) ||
					(this.getHasFavouriteList().equals("1") && this.favouriteListResult != null && this.favouriteListResult.getItemCount() > 0)) ) {
				this.asteriskFooter.setVisibility(View.VISIBLE);
			} else {
				this.asteriskFooter.setVisibility(View.GONE);
			}
		} else {
			this.asteriskFooter.setVisibility(View.GONE);
		}

		// Show favorites
		if (this.getHasFavouriteList().equals("1")) {
			// Handle favorite list
			if (this.favouriteListResult == null || this.favouriteListResult == this.favoriteList) {
				// Do nothing
				return;
			}

			this.favoriteList = this.favouriteListResult;

			favoriteContainer.removeAllViews();

			// An empty favorite list hides both the container and the hint that points to it.
			if (this.favoriteList.getItemCount() == 0) {
				favoriteContainer.setVisibility(View.GONE);
				this.hideHintContainer(false);
			} else {

				// The adapter is created once and then only given the new list, so its selector
				// and callbacks are kept.
				if (this.favoriteAdapter == null) {
					this.favoriteAdapter = new FavoriteListAdapter(CartPage.this, R.layout.favorite_item, this.favoriteList, this, this, R.layout.badge_indicator);
					this.favoriteAdapter.setSelector(R.drawable.shop_cart_item_selector);
				} else {
					this.favoriteAdapter.setFavorites(this.favoriteList);
				}

				if (this.favoriteAdapter.getCount() > 0) {
					// The favorites header is tagged "favorite_header". onClick acts only on
					// "cart_header" tags, so clicking this header does nothing there.
					this.addHeaderView(favoriteContainer, getResources().getString(R.string.favorite_list), -1, "favorite_header");
				}

				// Every favorite row is preceded by a divider, which puts a divider between the
				// header and the first row.
				for (int i = 0; i < this.favoriteAdapter.getCount(); i++) {
					this.addDivider(favoriteContainer);
					favoriteContainer.addView(this.favoriteAdapter.getView(i, null, null));
				}

				favoriteContainer.setVisibility(View.VISIBLE);
			}

			// Refresh the options menu
			if (isActionBarEnabled()) {
				// On action bar layouts the menu is invalidated so that onPrepareOptionsMenu
				// re-evaluates the edit and checkout items.
				invalidateOptionsMenu();
			}
		} else {
			favoriteContainer.setVisibility(View.GONE);

		}

		this.favoritesNeedReload = false;
	}

	void addDivider(ViewGroup parent) {
		if (parent != null) {
			View divider = new View(this);
			divider.setBackgroundResource(R.drawable.divider_horizontal_gray_line);
			// A full-width horizontal line whose height is 1 unit scaled for the screen density.
			divider.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, PriceUtils.scaleForDensity(1, densityDpi)));
			parent.addView(divider);
		}
	}

	/**
	 * Fetches the cart on a CartFetchThread, but only when a connection service exists and is
	 * online. A null cartData shows the loading message, and given data shows only the small
	 * indicator. When offline, the superclass handler gets message 1 with the "no internet" text
	 * stored in the superclass errorMessage.
	 */
	public final void loadCart(JSONObject cartData, String countryCode) {
		if (this.connectionService != null && !this.connectionService.isOffline()) {

			if(cartData == null){
				this.showLoadingMessage();
			}else{
				this.showIndicator(true);
			}

			new CartFetchThread(this, cartData, countryCode).start();
		} else {
			super.errorMessage = getString(R.string.cart_ActionWithoutInternet);
			super.handler.sendEmptyMessage(1);
		}
	}

	@Override
	public final void refresh () {
		// Get data again
		loadCart((JSONObject)null, (String)null);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// Cashout button
		MenuItem item1 = menu.findItem(R.id.cashpoint);
		if (item1 != null) {

			// The checkout item is always visible. It is enabled only when the cart has items and
			// checkoutEnabled is true; the second check disables it whenever checkoutEnabled is
			// false.
			if ((cart != null && cart.getCartItemsById().size() > 0) && checkoutEnabled) {
				item1.setVisible(true);
				item1.setEnabled(true);
			} else {
				item1.setVisible(true);
				item1.setEnabled(false);
			}

			if (!checkoutEnabled) {
				item1.setVisible(true);
				item1.setEnabled(false);
			}
		}

		// Edit button
		if(isActionBarEnabled() && !isSingleShop())
		{
			// Edit button
			editMenuItem = menu.findItem(R.id.menuEditActionBar);
			if (editMenuItem != null && cart != null)
			{
				if(cart.getCartItemsById().size() > 0 || cart.hasAvailableShop()){
					editMenuItem.setVisible(true);
					// change the icon for the edit button
					getShopCountryId();
				}else{
					editMenuItem.setVisible(false);
				}
			}
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		boolean consumed;

		// With an action bar, only the edit menu is inflated and the superclass adds its items.
		// Otherwise the start page, edit and more menus are inflated, and the favorites item is
		// removed unless favorites are enabled ("1").
		if (this.isActionBarEnabled()) {
			inflater.inflate(R.menu.menu_actionbar_edit, menu);
			consumed = super.onCreateOptionsMenu(menu);
		} else {
			inflater.inflate(R.menu.menu_startpage_item, menu);

			inflater.inflate(R.menu.menu_cart_edit, menu);

			inflater.inflate(R.menu.menu_more_item, menu);

			// Favorites button
			if (!this.getHasFavouriteList().equals("1")) {
				menu.removeItem(R.id.menuFavoriteList);
			}
			consumed = true;
		}

		return consumed;
	}

	/**
	 * Swaps the edit and save icons to match editMode. A single shop uses the dark icons on
	 * editIcon; multi-shop action bar layouts use the white icons on editMenuItem. Either one is
	 * skipped while it is null.
	 */
	private void getShopCountryId() {
		if (isSingleShop()) {

			if (this.editIcon != null) {
				if (this.editMode) {
					this.editIcon.setImageResource(R.drawable.action_save_dark);
				} else {
					this.editIcon.setImageResource(R.drawable.action_edit_dark);
				}
			}
		} else {
			if (this.isActionBarEnabled() && this.editMenuItem != null) {
				if (this.editMode) {
					this.editMenuItem.setIcon(R.drawable.action_save_white);
				} else {
					this.editMenuItem.setIcon(R.drawable.action_edit_white);
				}
			}
		}
	}

	/**
	 * The view's tag must be a Bundle carrying shop_item_id. Without a tag or an id nothing
	 * happens; otherwise the id is passed to showMessagesWithView together with this page's
	 * handler and the view.
	 */
	public void addToFavoritelist(View v) {
		if (v == null) {
			return;
		}

		Bundle data = (Bundle)v.getTag();
		String shopItemId = null;

		if (data != null) {
			shopItemId = data.getString("shop_item_id");
		} else {
			return;
		}

		if (shopItemId != null) {
			this.showMessagesWithView(true, true, this.handler, v, shopItemId);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Before the page pauses, the cart counters are handed to the superclass and message 29
		// goes to the superclass handler.
		super.setCartCounts(cartCount, cartItemCount);
		super.handler.sendEmptyMessage(29);

		// Marks favorites as stale, so onResume reloads them after any pause.
		this.favoritesNeedReload = true;

		if(dataLoader != null){
			dataLoader.stopThread2();
		}
		if (this.favoriteAdapter != null) {
			this.favoriteAdapter.pauseImageLoading();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		super.pushActivity(this);

		if (this.dataLoader == null) {
			// The image loader is created only once, but its loader thread is restarted on every
			// resume because onPause stops it.
			this.dataLoader = new ImageLoader(this, cacheDatabase, true, false);
		}
		this.dataLoader.startLoaderThread();

		// Favorites are reloaded on a CheckoutSessionThread only when favorites are enabled ("1")
		// and a pause has marked them stale.
		if (this.getHasFavouriteList().equals("1") &&
				this.favoritesNeedReload) {
			// Reload the favorite list if the app was paused
			(new CheckoutSessionThread(this)).start();
		}
	}

	/**
	 * Shows the current errorMessage text in a plain alert with a single OK button that just
	 * closes it. onOptionsItemSelected calls it when the cart has an error.
	 */
	public final void isAppInitialized() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage.toString());
		builder.setNegativeButton("OK", null);
		builder.show();
	}

	/**
	 * The showAnimation argument is not used; the container is always hidden at once.
	 */
	private void hideHintContainer(boolean showAnimation) {
		if (this.hintContainer != null) {

			this.hintContainer.setVisibility(View.GONE);
		}
	}
	// Listeners for UI actions

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Quantity buttons, favorite rows and shop links carry their data
		// in view tags, which the handlers below read.
		switch (v.getId()) {
		case R.id.asteriskFooterContainer:
			this.openAsteriskLink();
			break;
		case R.id.decrementQuantityButton:
		case R.id.incrementQuantityButton:
			this.changeItemQuantity(v);
			break;
		case R.id.addCouponButton:
			this.showDialog(69);
			break;
		case R.id.country_not_registered_text:
			this.onTextViewCountryClicked(v);
			break;
		case R.id.choose_country_view_relative_layout:
			this.showDialog(45);
			break;
		case R.id.saveChangesButton:
			this.saveChanges(v);
			break;
		case R.id.CheckoutButton:
			this.openCashpoint();
			break;
		case R.id.paypalExpressButtonContainer:
			this.doPaypalExpressCheckout(v);
			break;
		case R.id.headerImage:
			// Only a header image tagged "cart_header" toggles between editing and saving.
			if (v.getTag() != null && ((String)v.getTag()).equalsIgnoreCase("cart_header")) {
				if (!this.editMode) {
					this.editCart(v);
				} else {
					this.saveChanges(v);
				}
			}
			break;
		case R.id.favorite_list_row: {
			// Open the product of the favorite list row
			AttributeMap itemData = (AttributeMap)v.getTag(R.id.product);
			if (itemData != null) {
				String shopId = itemData.getString("shop_id");
				String shopItemId = itemData.getString("shop_item_id");
				String shopItemNumber = itemData.getString("shop_item_number");
				if (shopId != null && shopItemId != null) {
					if (shopItemNumber == null) {
						this.openProductDetails(shopId, shopItemId, false);
					} else {
						this.openProductDetailsWithNumber(shopId, shopItemId, shopItemNumber, false);
					}
				}
			}
			break;
		}
		case R.id.addToCartButton:
			this.addToCart(v);
			break;
		case R.id.deleteFavoriteButton:
			// The tag must be a Bundle whose type is "favorite". The view is then sent to this
			// page's handler as message 83.
			if (((Bundle)v.getTag()).getString("type").equals("favorite")) {
				Message message = new Message();
				message.obj = v;
				message.what = 83;
				this.handler.sendMessage(message);
			}
			break;
		case R.id.hintTextView:
			// Scroll to the favorite list
			if (favoriteContainer != null && favoriteContainer.getVisibility() == View.VISIBLE) {
				// Scroll target: the container's position minus 10 density-scaled units, so the
				// list does not touch the top edge. No scroll happens for a result of 0 or less.
				int scrollY = (int)PriceUtils.getViewPosition(favoriteContainer, 1) - PriceUtils.scaleForDensity(10, densityDpi);
				if (scrollY > 0) {
					contentScrollView.smoothScrollTo(0, scrollY);
				}
			}
			break;
		case R.id.hintCloseButton:
			this.hideHintContainer(false);
			break;
		case R.id.textShopName:
			// Shop links and terms buttons keep their shop id as a numeric String tag.
			this.openShop(Integer.parseInt((String)v.getTag()), 0);
			break;
		case R.id.agbButton: {
			Integer shopId = Integer.parseInt((String)v.getTag());
			Intent intent = new Intent(this, ShopTermsPage.class);
			intent.putExtra("shop_id", shopId);
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.cashpoint_terms_linkbox:
			this.showTermsDialog(v);
			break;
		case R.id.editCart:
			// Unlike editCart, this toggles only the adapter and the flag. It does not change the
			// save button, bottom bar or PayPal visibility.
			this.cartAdapter.setEditMode(!this.editMode);
			this.editMode = !this.editMode;
			break;
		case R.id.cashpoint:
			this.openCashpoint();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean consumed;

		switch(v.getId()){
		// Long presses on favorite rows are consumed without further action, so no other
		// long-press handling runs for them; all other views are left unhandled.
		case R.id.favorite_list_row:
			consumed = true;
			break;
		default:
			consumed = false;
			break;
		}

		return consumed;
	}

	public void addToCart(View v) {
		Boolean canAddToCart = null;
		AttributeMap itemData = null;
		// can_add decides the path. True adds the favorite's ShopItem to the cart with quantity
		// "1". False opens the attributes dialog so that a variant can be chosen first. Missing
		// tags make this a no-op.
		canAddToCart = (Boolean)v.getTag(R.id.can_add);
		itemData = (AttributeMap)v.getTag(R.id.product);
		if (canAddToCart == null || itemData == null) {
			return;
		}

		if (canAddToCart.booleanValue()) {
			if (this.favouriteListResult != null) {
				ShopItem product = this.favouriteListResult.getShopItem(itemData.getString("shop_item_id"));

				if (product != null) {
					// Nothing is added when favouriteListResult is null or has no ShopItem for
					// this id.
					this.addProductToCart(product, null, "1", this.handler, true);
				}
			}
		} else {
			// Show item's variants to the user
			String shopItemId = itemData.getString("shop_item_id");
			if (shopItemId != null) {
				ProductAttributesDialog productAttributesDialog = new ProductAttributesDialog(this, this.handler);
				// The dialog is shown before its attributes are loaded for the item.
				productAttributesDialog.show();
				productAttributesDialog.loadAttributes(shopItemId);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		// Edit/save button in the action bar
		case R.id.menuEditActionBar:
			if (!this.editMode) {
				this.editCart(null);
			} else {
				this.saveChanges(null);
			}
			break;
		// Edit button was selected
		case R.id.editCart:
			this.editCart(null);
			break;
		// Continue to checkout
		case R.id.cashpoint:
			// hasError comes from the last refreshCart, so the stored error is shown instead of
			// starting checkout until a refresh arrives without an error.
			if (this.hasError) { // There are errors the user has to fix
				this.isAppInitialized();
			} else { // No errors, start checkout process
				this.openCashpoint();
			}
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}

		return consumed;
	}

	/**
	 * Called when the user clicks on "edit".
	 */
	public void editCart(View v) {

		// Editing the cart needs at least one adapter row. Entering edit mode shows the save
		// button and hides the bottom bar and PayPal; leaving it reverses this and re-checks the
		// PayPal rules. Otherwise only editMode and the adapter are toggled, and only when a
		// favorites result exists.
		if (this.cartAdapter != null && this.cartAdapter.getCount() > 0) {
			// Handle cart list editing mode

			this.editMode = !this.editMode;

			this.getShopCountryId();

			if (this.editMode) {
				// Show save overlay
				this.saveButton.setVisibility(View.VISIBLE);

				this.bottomBar.setVisibility(View.GONE);

				// Save and checkout buttons (bottom control bar) are gone, so hide all paypal buttons as well
				this.setPaypalButtonVisible(false);

			} else {
				// Hide save overlay
				this.saveButton.setVisibility(View.GONE);

				this.bottomBar.setVisibility(View.VISIBLE);

				// In case user added/removed products which changes the cart value, check the paypal button rules
				this.initPreferences();

			}

			// Tell the cart list adapter about the editing state
			this.cartAdapter.setEditMode(this.editMode);
		} else if (this.cartAdapter != null && this.favouriteListResult != null) {
			// Handle favorite list editing mode

			this.editMode = !this.editMode;

			// Tell the cart list adapter about the editing state
			this.cartAdapter.setEditMode(this.editMode);
		}
	}

	/**
	 * Called when the user clicks on "save".
	 */
	public void saveChanges(View v) {
		// The first step flips editMode through editCart. The sync thread starts only if a
		// quantity changed and the adapter has quantity wrappers, and the flag is reset first, so
		// a second save does not resend the same changes.
		this.editCart(v);

		// Save item quantity changes
		if (this.quantityChanged) {
			this.quantityChanged = false;
			if (this.cartAdapter != null && this.cartAdapter.quantityWrappers != null) {
				this.showLoadingDialog(this.getString(R.string.cart_saving_changes));

				new CartSyncThread(this).start();
			}
		}
	}

	/**
	 * The user changed the quantity of a cart item.
	 */
	public void changeItemQuantity(View v) {
		// The button's tag is its row, and the row's tag is the Bundle holding the quantity, which
		// is updated in place. Decrement stops at 1, so 3 becomes 2 and 1 stays 1. Every press
		// sets quantityChanged, even when the value stays at 1.
		LinearLayout parent = (LinearLayout)v.getTag();
		Bundle raw = (Bundle)parent.getTag();
		TextView quantityView = (TextView)parent.findViewById(R.id.quantityTextView);
		int quantity = raw.getInt("quantity");

		switch (v.getId()) {
		case R.id.decrementQuantityButton:
			if (quantity <= 1){
				raw.putInt("quantity", 1);
				quantityView.setText("1");
				this.quantityChanged = true;

			} else {
				quantity--;
				raw.putInt("quantity", quantity);
				quantityView.setText(quantity + "");
				this.quantityChanged = true;
			}
			break;
		case R.id.incrementQuantityButton:
			quantity++;
			raw.putInt("quantity", quantity);
			quantityView.setText(quantity + "");
			this.quantityChanged = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Check if we are currently in cart edit mode
		if(this.editMode && this.cart != null && (cart.getCartItemsById().size() > 0 || this.cart.hasAvailableShop())){
			// Close the cart edit mode, do nothing otherwise
			this.editCart(null);
		}else{
			// Invoke the default behavior
			super.onBackPressed();
		}
	}

	@Override
	public final void showTitle(CharSequence title) {
		// Auto refresh
		this.editCart(null);
		if (title.length() != 0) {
			this.showTimedDialog(this.getString(R.string.dataIsRefreshing), 1350);
			new CouponDeleteThread(this, title).start();
		}
	}

	@Override
	public final void showMessageAt(CharSequence text, View parent) {
		// Auto refresh
		this.editCart(null);
		if (text.length() != 0) {
			this.showTimedDialog(this.getString(R.string.dataIsRefreshing), 1350);
			new CartItemUpdater(this, text, parent).start();
		}
	}

	@Override public final void showMessage(CharSequence message) {
		// This message callback and the next one do nothing on this page.
		return;
	}

	@Override public final void showMessages(boolean longDuration, CharSequence... messages ){
		return;
	}

	@Override
	public final void showMessagesWithView(boolean longDuration, View view, CharSequence... messages) {

		// Routes to the handler-based overload with longDuration false, whatever value was passed
		// in.
		showMessagesWithView(false, true, this.handler, view, messages);

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Result code 28 goes straight to the superclass without checking the request code.
		if (resultCode == 28) {
			super.onActivityResult(requestCode, resultCode, intent);
		} else {
			switch (requestCode) {
			case IntentIntegrator.REQUEST_CODE:
				// COUPON CODE SCAN
				final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
				if (result != null) {
					// Handle successful scan
					final String code = "Scan result: " + result.getContents() + " / " + result.getFormatName();
					final String couponCode = result.getContents();
					if (couponCode != null) {
						this.showLoadingDialog(this.getString(R.string.searching));
						new CouponQrThread(this, couponCode).start();
					}
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, intent);
				return;
			}
		}
	}

	@Override
	public void jumpToCart(View v) {
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Removes the animation listener and pauses favorite image loading when the page is
		// destroyed.
		if(this.fadeAnimation != null){
			this.fadeAnimation.setAnimationListener(null);
		}
		if (this.favoriteAdapter != null) {
			this.favoriteAdapter.pauseImageLoading();
		}
	}

	/**
	 * Shows the flag and name of the shipping address at selectedIndex, and does nothing when that
	 * index is out of range or the entry is null. The flag drawable name is built as "flag_" plus
	 * the lowercased country id, so "DE" gives flag_de. Locale.ENGLISH keeps the lowercasing
	 * independent of the device language.
	 */
	protected final void isPlaygroundUsed() {
		// Check if shipping addresses are stored
		if (this.shippingAddresses != null && shippingAddresses.size() > selectedIndex && this.shippingAddresses.get(selectedIndex) != null) {
			ImageView flag = (ImageView)countryView.findViewById(R.id.flag_image);
			TextView textView = (TextView)countryView.findViewById(R.id.country_text);

			flag.setImageResource(getResources().getIdentifier("flag_" +
					((ShippingAddress)this.shippingAddresses.get(this.selectedIndex)).getString("country_id").toLowerCase(Locale.ENGLISH), "drawable", baseContext.getPackageName()));

			String countryId = ((ShippingAddress)this.shippingAddresses.get(this.selectedIndex)).getString("country_id");

			String localeName = TelberoActivity.getCountryName(countryId);
			textView.setText(getResources().getString(R.string.cart_choose_delivery_country) + ": " + localeName);
		}
	}

	// Country selection
	private RelativeLayout countryView = null;

	public final void setDeliveryCountryId(String countryId) {
		String tracer = "countryHasChanged with id: " + countryId;

		// Stores the chosen country and reloads the cart priced for it.
		this.countryId = countryId;
		this.loadCart((JSONObject)null, this.countryId);
	}

	// Sends the selected shipping address to the server
	void selectShippingAddress(int index) {
		AttributeMap params = new AttributeMap();
		// index must be valid for shippingAddresses, otherwise the list lookup throws. The address
		// id is sent as a string parameter to a SetDefaultShippingThread while the loading message
		// is shown.
		params.setValue("shipping_address_id", "" + ((ShippingAddress)this.shippingAddresses.get(index)).getId());
		this.showLoadingMessage();
		new SetDefaultShippingThread(this, params).start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 39:
		case 40:
			// Ids 39, 40 and 83 all reuse the loadingDialog field. Id 69 builds the coupon dialog
			// and id 45 builds the country list for selectedIndex.
			dialog = this.loadingDialog;
			break;
		case 83:
			dialog = this.loadingDialog;
			break;
		case 69:
			this.couponDialog = new CouponDialog(this, this);
			dialog = this.couponDialog;
			break;
		case 45:
			// COUNTRY
			this.countryDialog = new CountryListDialog(this, this.selectedIndex);
			dialog = this.countryDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 39:
		case 40:
		case 83:
			break;
		case 69:
			// Managed dialogs are created once per id and then reused, so the coupon dialog is
			// reset and the country list repopulated each time they are shown.
			this.couponDialog = (CouponDialog)dialog;
			this.couponDialog.reset();
			break;
		case 45:
			this.countryDialog = (CountryListDialog)dialog;
			this.countryDialog.populateCountries();
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	public final void updateNavigationBar(boolean refreshMenu) {
		if(refreshMenu) {
			invalidateOptionsMenu();
		}

		// Navigation bar manipulation
		int col = getResources().getColor(R.color.darkestgray);
		// Tints three navigation icons. LightingColorFilter multiplies each color channel by the
		// darkest gray's channel and adds 0x10 to each of red, green and blue.
		LightingColorFilter lcf = new LightingColorFilter(col, 0x101010);

		ImageView start = (ImageView)findViewById(R.id.startPage);
		findViewById(R.id.Cart);
		ImageView shopInfo = (ImageView)findViewById(R.id.ShopInfo);
		ImageView search = (ImageView)findViewById(R.id.Search);
		start.setColorFilter(lcf);
		shopInfo.setColorFilter(lcf);
		search.setColorFilter(lcf);
	}
}
