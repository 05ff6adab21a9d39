/*
 * Shows the tablet shopping cart and lets the user edit it. Once the activity exists, initViews
 * binds the views and starts a CartUpdateThread, and refreshCart later rebuilds the item rows from
 * the cart field and fills in totals, shipping, payment fee, errors and checkout or PayPal
 * visibility. User actions start worker threads that are given this fragment: quantity taps,
 * deletes, coupon redeem or delete, product lookup and QR lookup. Quantity taps are delayed
 * through one DelayedTaskThread whose deadline moves with each tap and which calls back into
 * doTask. Login and registration results come back through the dialog and activity-result
 * callbacks, which reload the cart.
 */
package com.telbero.android.view.tablet.account;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.DelayedTaskThread;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.controller.ViewHandler;
import com.telbero.android.controller.adapters.TabletCartAdapter;
import com.telbero.android.controller.callback.FragmentCallback;
import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.controller.callback.TaskClickListener;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.CheckoutData;
import com.telbero.android.model.GenericResponse;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.dialog.CartDeleteDialog;
import com.telbero.android.view.dialog.CouponDialog;
import com.telbero.android.view.dialog.LoginDialog;
import com.telbero.android.view.tablet.TelberoActivityTablet;
import com.telbero.android.view.tablet.TabletMainMenuView;
import com.telbero.android.view.tablet.TabletRegistrationPage;

import java.util.ArrayList;
import java.util.Map;

/**
 * The lint check for fragment constructors is suppressed because the only constructor takes the
 * hosting tablet activity rather than having no arguments.
 */
@SuppressLint("ValidFragment")
public final class CartFragment extends TrackedFragment
	implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, View.OnClickListener,
	View.OnLayoutChangeListener, View.OnLongClickListener, ViewHandler, FragmentCallback,
	TaskClickListener, MessageCallback, Cacheable
{
    String couponCode;
	/**
	 * Host activity that supplies market settings, dialogs, analytics switches and every checkout
	 * and login navigation used here.
	 */
	TelberoActivityTablet activity;
	/**
	 * Stays null until assigned; refreshCart only clears rows and errors for a null cart, and
	 * checkoutIfNotEmpty does nothing.
	 */
	ShoppingCart cart;
	/**
	 * Not cleared at the start of refreshCart, so a refresh with coupons but no product rows
	 * reuses the adapter from an earlier refresh.
	 */
	private TabletCartAdapter itemAdapter;
	/**
	 * Holds the currency id, not a heading; every price string is passed to PriceUtils.formatCents
	 * together with it.
	 */
	CharSequence title;

	private View rootView;
	LinearLayout scrollContent;
	private TextView emptyCartText;
	private TextView checkoutButton;
	private ViewGroup paypalContainer;
	private TextView paypalDivider;

	private TextView orderAmountText;
	private TextView orderAmountValue;
	private TextView shippingText;
	private TextView shippingValue;
	private TextView paymentText;
	private TextView paymentValue;
	private TextView orderTotalText;
	private TextView orderTotalValue;
	private TextView errorText;
	private TextView taxInfoText;

	private TypefaceApplier header;

	/**
	 * Non-null while a quantity commit is pending; doTask sets it back to null when the deadline
	 * passes.
	 */
	private DelayedTaskThread priceUpdateTimer;
	/**
	 * Last quantity button tapped; its tag, the row's quantity TextView, identifies which row the
	 * pending commit belongs to.
	 */
	private View priceUpdateView;
	RelativeLayout progressBarWrapper;

	private CouponDialog couponDialog;
	private boolean loading = false;

	private GenericResponse settings;

	RelativeLayout contentLayout;
	private boolean refreshing = false;

	/**
	 * Collects the cart error message and the adapter's minimum order message for one refresh;
	 * refreshCart empties it before filling it.
	 */
	private StringBuffer errorMessages = new StringBuffer();

	/**
	 * Passed to the activity's showMessages calls so their results are delivered to this
	 * fragment's AccountHandler.
	 */
	protected Handler handler = new AccountHandler(this);
	/**
	 * Shared by the delete dialogs; initViews sets it to shrink a view from full size to nothing
	 * around its centre over 1000 ms.
	 */
	private ScaleAnimation scaleAnimation;

	// starts the checkout if the cart holds at least one shop cart
	static void checkoutIfNotEmpty(CartFragment fragment) {
		// Only the number of shop carts decides; a null cart or an empty shop cart list leaves the
		// screen unchanged.
		if (fragment.cart != null && fragment.cart.getShopCarts().size() > 0) {
			fragment.activity.openCashpoint();
		}
	}

	public CartFragment(TelberoActivityTablet activity) {
		// The currency id is read once here, so a currency change after construction is not
		// reflected in formatted prices.
		this.activity = activity;
		this.title = this.activity.getCurrencyId();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container, as the fragment framework attaches the
		// returned view itself.
		this.rootView = inflater.inflate(R.layout.fragment_cart_alternativ,
				container, false);
		return this.rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so rootView is set by the time initViews looks up its children.
		initViews();
	}

	/**
	 * Every view field must be bound before reloadCart is called at the end, because the cart
	 * refresh writes into these views.
	 */
	private void initViews() {
		this.settings = this.activity
				.getMarket(this.activity.getCurrentMarketplace());

		this.header = new TypefaceApplier(activity);
		final TextView headerText = (TextView) rootView.findViewById(R.id.my_cart_header);
		header.applyRobotoLight(headerText);

		this.scrollContent = (LinearLayout) this.rootView
				.findViewById(R.id.linear_layout_scroll_view_content);
		this.scrollContent.addOnLayoutChangeListener(this);

		this.contentLayout = (RelativeLayout) this.rootView
				.findViewById(R.id.relativ_layout_alternativ_cart_content);

		this.progressBarWrapper = (RelativeLayout) this.rootView
				.findViewById(R.id.progressBarWrapper);
		this.emptyCartText = (TextView) this.rootView
				.findViewById(R.id.text_view_no_items_in_cart);

		this.checkoutButton = (TextView) this.rootView
				.findViewById(R.id.button_checkout);
		this.checkoutButton.setOnClickListener(this);

		// paypal button and order totals
		paypalContainer = (ViewGroup) rootView.findViewById(R.id.paypalExpressButtonContainer);
		paypalDivider = (TextView) rootView.findViewById(R.id.paypalExpressDivider);
		paypalContainer.setOnClickListener(this);

		this.orderAmountText = (TextView) this.rootView
				.findViewById(R.id.order_amount_text);
		this.orderAmountValue = (TextView) this.rootView
				.findViewById(R.id.order_amount_value);

		this.errorText = (TextView) this.rootView
				.findViewById(R.id.textView_errorText);

		this.shippingText = (TextView) this.rootView
				.findViewById(R.id.additional_costs_shipping_text);
        this.shippingValue = (TextView) this.rootView
                .findViewById(R.id.additional_costs_shipping_value);

		this.paymentText = (TextView) this.rootView
				.findViewById(R.id.additional_costs_payment_text);
		this.paymentValue = (TextView) this.rootView
				.findViewById(R.id.additional_costs_payment_value);

		this.orderTotalText = (TextView) this.rootView
				.findViewById(R.id.order_total_text);
		this.orderTotalValue = (TextView) this.rootView
				.findViewById(R.id.order_total_value);
		this.taxInfoText = (TextView) this.rootView
				.findViewById(R.id.order_total_text_additional_infos);
		// Scales both axes from 1.0 to 0.0 with the pivot at half the view's own width and height,
		// so a deleted row collapses to its centre.
		this.scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		this.scaleAnimation.setDuration(1000);

		this.rootView.findViewById(R.id.text_view_add_coupon).setOnClickListener(this);

		// The first load runs without the activity's loading message.
		reloadCart(false);
	}

	/**
	 * With loadingMessage true the activity's loading message is shown before the thread starts;
	 * the login paths use this, the first load does not.
	 */
	private void reloadCart(boolean loadingMessage) {
		if (loadingMessage) {
			activity.showLoadingMessage();
		}
		new CartUpdateThread(this, loadingMessage).start();
	}

	/**
	 * Toggles a cart row between display mode and edit mode, using the row's tag "product" or
	 * "coupon" in any case. Only views with the tablet_cart_item id are handled; any other view
	 * returns false so normal long click handling continues.
	 */
	@Override
	public final boolean onLongClick(View v) {

		boolean handled = true;
		switch (v.getId()) {
		case R.id.tablet_cart_item:
			CharSequence itemType = (CharSequence) v.getTag();

			if (itemType.toString().equalsIgnoreCase("product")) {
				RelativeLayout itemShell = (RelativeLayout) v;

				View deleteButton = itemShell
						.findViewById(R.id.button_delete_item);
				View totalText = itemShell
						.findViewById(R.id.text_view_item_price_total);
				View decrementButton = itemShell
						.findViewById(R.id.button_decrement_item_quantity);
				View incrementButton = itemShell
						.findViewById(R.id.button_increment_item_quantity);
				TextView quantity = (TextView) itemShell
						.findViewById(R.id.text_view_item_count);

				if (deleteButton.getVisibility() == View.GONE) {
					totalText.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					// The quantity text must be a plain integer or valueOf throws
					// NumberFormatException; a quantity of 1 gets an INVISIBLE decrement button,
					// which keeps its space in the row.
					if (Integer.valueOf(quantity.getText().toString()).intValue() > 1) {
						decrementButton.setVisibility(View.VISIBLE);
					} else {
						decrementButton.setVisibility(View.INVISIBLE);
					}
					incrementButton.setVisibility(View.VISIBLE);
					// While in edit mode the row itself ignores clicks, so taps reach only the
					// delete and quantity buttons; leaving edit mode restores the listener.
					itemShell.setOnClickListener(null);
				} else {
					deleteButton.setVisibility(View.GONE);
					decrementButton.setVisibility(View.GONE);
					incrementButton.setVisibility(View.GONE);
					totalText.setVisibility(View.VISIBLE);
					itemShell.setOnClickListener(this);
				}
			} else if (itemType.toString().equalsIgnoreCase("coupon")) {
				RelativeLayout itemShell = (RelativeLayout) v;
				View deleteButton = itemShell
						.findViewById(R.id.button_delete_item);
				View totalText = itemShell
						.findViewById(R.id.text_view_item_price_total);
				View decrementButton = itemShell
						.findViewById(R.id.button_decrement_item_quantity);
				View incrementButton = itemShell
						.findViewById(R.id.button_increment_item_quantity);
				View availability = itemShell
						.findViewById(R.id.text_view_availability);
				if (deleteButton.getVisibility() == View.GONE) {
					totalText.setVisibility(View.GONE);
					availability.setVisibility(View.GONE);
					deleteButton.setVisibility(View.VISIBLE);
					decrementButton.setVisibility(View.INVISIBLE);
					incrementButton.setVisibility(View.INVISIBLE);
				} else {
					deleteButton.setVisibility(View.GONE);
					decrementButton.setVisibility(View.GONE);
					incrementButton.setVisibility(View.GONE);
					totalText.setVisibility(View.VISIBLE);
					availability.setVisibility(View.VISIBLE);
				}
			}

			break;
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * INVISIBLE rather than GONE keeps the PayPal area's space, so the layout below it does not
	 * shift.
	 */
	private void setPaypalVisible(boolean mVisible) {
		if (mVisible) {
			paypalContainer.setVisibility(View.VISIBLE);
			paypalDivider.setVisibility(View.VISIBLE);
		} else {
			paypalContainer.setVisibility(View.INVISIBLE);
			paypalDivider.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Dispatches every click by view id; ids not listed fall through to the empty default.
	 */
	@Override
	public final void onClick(View v) {
		Log.w("FragmentCartPage", "onClick...");

		switch (v.getId()) {
		case R.id.paypalExpressButtonContainer:
			activity.startPaypalCheckout(true, null);
			break;
		case R.id.additional_costs_shipping_text:
			activity.loadShippingInfo();
			break;
		case R.id.button_checkout:
			// Without a login the user is sent to login first; onDismiss reloads the cart once a
			// LoginDialog closes with the user logged in.
			if (TelberoActivity.loggedIn) {
				activity.openCashpoint();
			} else {
				activity.jumpToLogin(null);
			}
			break;

		case R.id.text_view_add_coupon:
			// A new dialog is built on each tap with this fragment as its callbacks; the entered
			// code later arrives in showFragment.
			couponDialog = new CouponDialog(activity,
					this, true, this);
			couponDialog.initialize();
			couponDialog.show();
			break;

		case R.id.tablet_cart_item:

			Bundle deleteButtonData = (Bundle) v.findViewById(
					R.id.button_delete_item).getTag();

			getActivity();

			final int shopNumber = activity.getResources().getInteger(
					R.integer.shopNumber);
			final String shopItemNumber = deleteButtonData.getString("shopItemNumber");
			break;

		case R.id.button_toggle_favorite:
			final ImageButton toggleButton = (ImageButton) v;
			final String shopNumberSelected = (String) v.getTag();
			final String shopItemNumberSelected;
			// The tag holds the shop number; nothing happens when it or the activity's favourite
			// list is null.
			if (shopNumberSelected != null && TelberoActivity.favouriteListResult != null) {
				shopItemNumberSelected = TelberoActivity.favouriteListResult
						.getFavouriteId(shopNumberSelected
								.toString());
				// An empty favourite id switches the button to the remember_off image and sends
				// the shop number with a true first flag; otherwise the remember_on image is shown
				// and the favourite id is sent with false.
				if (shopItemNumberSelected.equals("")) {
					activity.fadeImage(
							toggleButton,
							R.drawable.button_remember_off_neu
					);
					activity.vibrate();
					activity.showMessages(true, false, handler,
							shopNumberSelected);
				} else {
					activity.fadeImage(
							toggleButton,
							R.drawable.button_remember_on_neu
					);
					activity.vibrate();
					activity.showMessages(false, false, handler,
							shopItemNumberSelected);
				}
			}
			break;
		case R.id.button_delete_item:
			// The delete button carries a Bundle whose "type" picks the dialog; a type other than
			// "product" or "coupon" does nothing.
			final String typeBuffer = ((Bundle) v.getTag())
					.getString("type");

			if (typeBuffer.equals("product")) {
				// The dialog is stored on the activity before showDialog is called with the id for
				// that type.
				activity.tabletDialog = CartDeleteDialog.createProductDeleteDialog(
						v, activity, this, scaleAnimation, false);
				activity.showDialog(39);
			} else if (typeBuffer.equals("coupon")) {
				activity.tabletDialog = CartDeleteDialog.createCouponDeleteDialog(v,
						activity, this, scaleAnimation, false);
				activity.showDialog(40);
			}
			break;

		case R.id.button_decrement_item_quantity:
			final TextView quantityDecView = (TextView) v
					.getTag();
			// The button's tag is the row's quantity TextView, so its text is the quantity
			// currently shown.
			int qtd = Integer
					.parseInt(quantityDecView.getText()
							.toString());
			// The quantity never drops below 1: from 2 it becomes 1 and the button hides itself;
			// at 1 nothing changes, yet the commit deadline below is still pushed back.
			if (qtd > 1) {
				qtd--;
				if (qtd <= 1) {
					v.setVisibility(View.INVISIBLE);
				}
				quantityDecView.setText("" + qtd);
			}

			// Each quantity tap pushes the commit two seconds into the future, so several quick
			// taps on one row end in one request, and a tap on another row sends the earlier
			// row's change at once; doTask clears the timer once it fires, which lets the next
			// tap start a fresh one.
			if (this.priceUpdateTimer == null) {
				this.priceUpdateTimer = new DelayedTaskThread(
						System.currentTimeMillis() + 2000, this, v);
				this.priceUpdateTimer.start();
			} else {
				// Tags are compared by reference; since each tag is a row's own quantity view, a
				// different tag means a different row.
				if (this.priceUpdateView.getTag() != v.getTag()) {
					new CartItemQuantityThread(this, this.priceUpdateView).start();
				}
				this.priceUpdateTimer.update(
						System.currentTimeMillis() + 2000, v);
			}
			// Set after the comparison above, so the next tap is compared against this one.
			this.priceUpdateView = v;

			// The row shell is taken as two levels above the button; the progress bar then
			// replaces the row total while the change is pending.
			final View cartItemShellDec = (View) v
					.getParent().getParent();
			final View cartProgressBarDec = cartItemShellDec
					.findViewById(R.id.progress_bar_saving_item_changes);
			if (cartProgressBarDec.getVisibility() == View.GONE) {
				cartItemShellDec.findViewById(
						R.id.text_view_item_price_total)
						.setVisibility(View.GONE);
				cartProgressBarDec.setVisibility(View.VISIBLE);
			}

			break;

		case R.id.button_increment_item_quantity:

			final TextView quantityIncView = (TextView) v
					.getTag();
			int qti = Integer.parseInt(quantityIncView.getText()
					.toString());

			// There is no upper limit here; a quantity of 1 becomes 2, which brings back the
			// decrement button found among the button's siblings.
			qti++;

			// from a quantity of two on, the quantity can be decreased again
			if (qti >= 2) {
				((View) v.getParent())
						.findViewById(
								R.id.button_decrement_item_quantity)
						.setVisibility(View.VISIBLE);
			}

			// update the interface
			quantityIncView.setText("" + qti);

			// commit the update after an amount of time
			if (this.priceUpdateTimer == null) {
				this.priceUpdateTimer = new DelayedTaskThread(
						System.currentTimeMillis() + 2000, this, v);
				this.priceUpdateTimer.start();
			} else {
				if (this.priceUpdateView.getTag() != v.getTag()) {
					new CartItemQuantityThread(this, this.priceUpdateView).start();
				}
				this.priceUpdateTimer.update(
						System.currentTimeMillis() + 2000, v);
			}
			this.priceUpdateView = v;

			// Same shell lookup as in the decrement case, so both buttons must sit two levels
			// below the row.
			final View cartItemShell = (View) v.getParent()
					.getParent();
			final View cartProgressBar = cartItemShell
					.findViewById(R.id.progress_bar_saving_item_changes);
			if (cartProgressBar.getVisibility() == View.GONE) {
				cartItemShell.findViewById(
						R.id.text_view_item_price_total)
						.setVisibility(View.GONE);
				cartProgressBar.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The message is a cart item key and must not be null; an empty key does nothing. When the key
	 * matches an item and analytics is on, a page view is sent whose path is built from the
	 * marketplace, shop number, "androidtablet", this class name, "removeItemFromCart" and the
	 * item's shop_item_number.
	 */
	@Override
	public final void showMessage(CharSequence message) {
		if (message.length() != 0) {
			OrderSummary item = this.cart.getCartItem(message);
			if (item != null) {
				if (this.activity.isGoogleAnalyticsEnabled()) {
					EasyTracker.getTracker().sendView(
							"/"
									+ this.activity
											.getString(R.string.defaultMarketplace)
									+ "/live"
									+ "/app"
									+ "/"
									+ this.getResources().getInteger(
											R.integer.shopNumber)
									+ "/" + "androidtablet" + "/"
									+ this.getClass().getSimpleName() + "/"
									+ "removeItemFromCart" + "/"
									+ (String) item.getAttributeNames().get("shop_item_number"));
				} else {
					this.getClass().getSimpleName();
				}
			}
			this.activity.showTimedDialog(this.activity
					.getString(R.string.dataIsRefreshing), 1350);
			// The lookup thread starts whether or not the key matched an item; the refreshing
			// dialog is timed at 1350 ms.
			new ProductLookupThread(this, message).start();
		}
      }

	@Override
	public final void showMessageAt(CharSequence message, View viewIndicator) {}

	/**
	 * Used to receive a coupon to delete: a non-empty value shows the timed refreshing dialog and
	 * starts a CouponDeleteThread with it.
	 */
	@Override
	public final void showTitle(CharSequence title) {
		if (title.length() != 0) {
			this.activity.showTimedDialog(this.activity
					.getString(R.string.dataIsRefreshing), 1350);
			new CouponDeleteThread(this, title).start();
		}
	}

	/**
	 * Callback from the DelayedTaskThread once its deadline passes, with the view last given to
	 * update.
	 */
	@Override
	public final void doTask(View view) {
		// Cleared first, so a tap arriving after this point starts a new timer instead of moving
		// one that has already fired.
		this.priceUpdateTimer = null;
		new CartItemQuantityThread(this, view).start();
	}

	@Override
	public final void showMessagesWithView(boolean mTaskFinished, View updatedViewIndicator,
			CharSequence... mDataToUpdate) {
	}

	/**
	 * The activity call always gets false, whatever silentUpdate is, and reports back through this
	 * fragment's handler.
	 */
	@Override
	public final void showMessages(boolean silentUpdate,
			CharSequence... requestData) {
		activity.showMessages(false, handler, requestData);
	}

	/**
	 * Receives the coupon code from the coupon dialog and starts redeeming it in the background.
	 */
	@Override
	public final void showFragment(String toShow, Fragment mFragment) {
		if ((this.couponDialog != null) && (this.couponDialog.isShowing())) {
			// "input_method" is the input method service name; the keyboard is hidden from the
			// code field's window before the dialog is dismissed.
			InputMethodManager imm = (InputMethodManager) this.couponDialog.getContext()
					.getSystemService("input_method");
			TextView code = (TextView) this.couponDialog
					.findViewById(R.id.coupon_textfield);
			imm.hideSoftInputFromWindow(code.getWindowToken(), 0);
			this.couponDialog.dismiss();
		}
	
			// While the redeem runs, the progress wrapper is shown and the item rows and
			// empty-cart text are hidden; refreshCart hides the progress again.
			this.progressBarWrapper.setVisibility(View.VISIBLE);
			this.emptyCartText.setVisibility(View.GONE);
			this.contentLayout.setVisibility(View.VISIBLE);
			this.scrollContent.setVisibility(View.GONE);
			new CouponRedeemThread(this, toShow).start();
	}

	/**
	 * Rebuilds the whole cart screen from the cart field and touches views, so it must run on the
	 * UI thread.
	 */
	public final void refreshCart() {
		// Rows are removed first because the adapter adds all product and coupon rows again below.
		this.scrollContent.removeAllViews();
		if (this.errorMessages.length() > 0) {
			this.errorMessages.delete(0, this.errorMessages.length() - 1);
		}

		if (this.scrollContent.getVisibility() == View.GONE) {
			this.scrollContent.setVisibility(View.VISIBLE);
		}
		
		// After this point errorMessages is always empty, so errors never carry over from an
		// earlier refresh.
		if (this.errorMessages.length() > 0) {
			this.errorMessages.delete(0, this.errorMessages.length());
		}
		this.loading = false;
		this.refreshing = false;
		// With a null cart only the cleared rows and the reset flags remain; no visibility changes
		// follow.
		if (this.cart != null) {
			Map productList = this.cart
					.getCartItemsById();
			ArrayList shopCarts = this.cart
					.getShopCarts();
			if (shopCarts.size() > 0) {
				// Only the first shop cart is read; it supplies the shipping title and the
				// coupons.
				CheckoutData bundle = (CheckoutData) shopCarts.get(0);
				this.progressBarWrapper.setVisibility(View.GONE);
				// Totals are filled only when there are product rows; a shop cart with coupons
				// alone skips them.
				if (productList.size() > 0) {
					this.itemAdapter = new TabletCartAdapter(activity, productList,
							null, this, bundle);
					this.itemAdapter.getView(0, null, this.scrollContent);

					// Cart amounts are cent strings, formatted with the currency id held in title.
					this.orderAmountValue.setText(PriceUtils
							.formatCents(
									this.cart.getString("amount_items"),
									this.title));

					String shippingCosts = this.cart
							.getString("shipping_costs");
					// Shipping is shown only for a value that is not null, not the text "null" in
					// any case and not blank; for example "  " hides both shipping views.
					if (shippingCosts != null
							&& (shippingCosts == null || !shippingCosts
									.equalsIgnoreCase("null"))
							&& (shippingCosts == null || shippingCosts.trim()
									.length() != 0)) {
						this.shippingText.setVisibility(View.VISIBLE);
                        this.shippingValue.setVisibility(View.VISIBLE);

						this.shippingValue.setText(PriceUtils
								.formatCents(shippingCosts,
										this.title));

						// A usable shipping title replaces the label and gets a trailing colon;
						// otherwise the label is left unchanged.
						String shippingName = bundle
								.getString("amount_shipping_title");
						if (shippingName != null && shippingName.length() > 0
								&& !shippingName.equalsIgnoreCase("null")) {
							this.shippingText
									.setText(shippingName + ":");
						}
						if (this.activity.hasCustomShippingInfo()) {
							this.activity.makeClickableLink(this.shippingText, this);
							// set an onClickListener
							this.shippingText.setOnClickListener(this);
							// and then pass a handler which on the UI Thread
							// will expand the clickable area of the text view
							// upwards, covering the question mark.
							this.shippingText.post(new TouchAreaExpander(
									this.shippingText, 36));
						} else {
							// Without custom shipping info the listener is removed, so the label
							// no longer reaches loadShippingInfo in onClick.
							this.shippingText.setOnClickListener(null);
						}
					} else {
						this.shippingText.setVisibility(View.GONE);
                        this.shippingValue.setVisibility(View.GONE);
					}

					// Display payment fee when necessary
					String paymentFee = this.cart.getString("amount_payment");
					// The fee is hidden when null, blank, "null" or exactly "0"; a value such as
					// "0.00" or "00" still shows as a fee.
					if (paymentFee == null
							|| paymentFee.toString().trim().length() <= 0
							|| paymentFee.toString().equalsIgnoreCase("null")
							|| paymentFee.toString().equalsIgnoreCase("0")) {
						this.paymentText.setVisibility(View.INVISIBLE);
						this.paymentValue.setVisibility(View.INVISIBLE);
					} else {
						this.paymentText.setVisibility(View.VISIBLE);
						this.paymentValue.setVisibility(View.VISIBLE);

						this.paymentValue.setText(PriceUtils.formatCents(
								paymentFee.toString(), this.title));
					}

					// Show the gross or net total depending on the marketplace setting
					GenericResponse market = this.activity.getMarket(
							this.activity.getCurrentMarketplace());
					// The market is fetched again here rather than read from settings; a value of
					// 1 shows the gross total with tax_text, any other value shows the net total
					// and hides the tax info.
					int dawt = market
							.getInt("show_amounts_with_tax");
					if (dawt == 1) {
						this.orderTotalValue.setText(PriceUtils
								.formatCents(
										this.cart.getString("amount_complete_gross"),
										this.title));
						this.taxInfoText.setText(this.cart.getString("tax_text"));
						this.taxInfoText.setVisibility(View.VISIBLE);
					} else {
						this.orderTotalValue.setText(PriceUtils
								.formatCents(
										this.cart.getString("amount_complete_net"),
										this.title));
						this.taxInfoText.setVisibility(View.INVISIBLE);
					}

					// The summary rows are shown and the content layout, which holds the error
					// text, is hidden; the error branch below shows it again if needed.
					this.orderAmountText.setVisibility(View.VISIBLE);
					this.orderAmountValue.setVisibility(View.VISIBLE);
					this.shippingText.setVisibility(View.VISIBLE);
					this.shippingValue.setVisibility(View.VISIBLE);
					this.orderTotalText.setVisibility(View.VISIBLE);
					this.orderTotalValue.setVisibility(View.VISIBLE);
					this.contentLayout.setVisibility(View.GONE);
				}

				// Coupon rows come after the product rows; when no product rows built an adapter,
				// one is created here with this fragment as its third argument.
				if (bundle.hasOthers()) {
					if (this.itemAdapter == null) {
						this.itemAdapter = new TabletCartAdapter(
								activity, productList, this, this,
								bundle);
					}
					this.itemAdapter.setCoupons(bundle.getOthers());
					this.itemAdapter.addCouponRows(this.scrollContent);
				}

				
				// A cart error counts only when the "error" key exists and is not 0.
				if (this.cart.hasKey("error")
						&& this.cart.getInt("error") != 0) {
					this.errorMessages.append(this.cart
							.getString("error_message"));
				}
				// itemAdapter is set either in the product branch or in the coupon branch above; a
				// cart with neither has no adapter and no minimum order message.
				if (this.itemAdapter != null
						&& this.itemAdapter.minimumOrderMessage.length() > 0) {
					if (this.errorMessages.length() > 0) {
						this.errorMessages.append("\n");
					}
					this.errorMessages
							.append(this.itemAdapter.minimumOrderMessage);
				}
				// Check for errors
				if (this.errorMessages.length() > 0) {
					// hide all elements
					final int childCount = this.contentLayout.getChildCount();
					// Every child is hidden and then only the error text is shown again, so the
					// error replaces the rest of the content layout.
					for (int i = 0; i < childCount; i++) {
						View subView = this.contentLayout.getChildAt(i);
						subView.setVisibility(View.GONE);
					}

					// show error text
					this.errorText.setText(this.errorMessages.toString());
					this.errorText.setVisibility(View.VISIBLE);

					// show full content layout
					this.contentLayout.setVisibility(View.VISIBLE);

					// disable checkout button
					this.checkoutButton.setVisibility(View.INVISIBLE);
					
					// disable paypal
					setPaypalVisible(false);
				} else {
					// Checkout is offered only when there are no errors.
					this.checkoutButton.setVisibility(View.VISIBLE);
					// Display paypal button
					if (settings != null) {
						// PayPal is shown only for the display types "default" or "item_details",
						// in any case; a missing setting or a null type hides it.
						String mPaypalDisplayType = settings
								.getString("paypal_express_display_type");
						if (mPaypalDisplayType != null) {
							if (mPaypalDisplayType.equalsIgnoreCase("default")
									|| mPaypalDisplayType.toString()
											.equalsIgnoreCase("item_details")) {
								setPaypalVisible(true);
							} else {
								setPaypalVisible(false);
							}
						} else {
							setPaypalVisible(false);
						}
					} else {
						setPaypalVisible(false);
					}
				}
			} else {
				// No shop carts means an empty cart: the empty text is shown and every summary
				// row, checkout and PayPal are made invisible.
				this.progressBarWrapper.setVisibility(View.GONE);
				this.contentLayout.setVisibility(View.VISIBLE);
				this.errorText.setVisibility(View.INVISIBLE);
				this.emptyCartText.setVisibility(View.VISIBLE);
				this.orderAmountText.setVisibility(View.INVISIBLE);
				this.orderAmountValue.setVisibility(View.INVISIBLE);
				this.shippingText.setVisibility(View.INVISIBLE);
                this.shippingValue.setVisibility(View.INVISIBLE);
				this.paymentText.setVisibility(View.INVISIBLE);
				this.paymentValue.setVisibility(View.INVISIBLE);
				this.orderTotalText.setVisibility(View.INVISIBLE);
				this.orderTotalValue.setVisibility(View.INVISIBLE);
				this.taxInfoText.setVisibility(View.INVISIBLE);
				this.checkoutButton.setVisibility(View.INVISIBLE);
				setPaypalVisible(false);
			}
		}
	}

	@Override
	public final void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		((View) this.scrollContent.getParent().getParent()).getHeight();
	}

	/**
	 * Only a LoginDialog triggers a reload, and only if the user is logged in when it closes; a
	 * dismissed coupon dialog changes nothing here.
	 */
	@Override
	public final void onDismiss(DialogInterface dialog) {
		if (dialog instanceof LoginDialog) {
			if (TelberoActivity.loggedIn) {
				this.reloadCart(true);
			}
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The two switches are independent: a scan result is handled here and then also goes
		// through the result code switch below.
		switch (requestCode) {
		// Scanning flashing QR codes
		case IntentIntegrator.REQUEST_CODE:
			this.handleScanResult(requestCode, resultCode, data);
			break;
		}

		switch (resultCode) {
		case 15:
			// Result code 15 with the user logged in updates the menu's user name and reloads the
			// cart with the loading message.
			if (TelberoActivity.loggedIn) {
				activity.mainMenuView.showUserData(
						activity.getFirstName() + " "
						+ activity.getSurname(), "000000");
				this.reloadCart(true);
			}
			break;
		default:
			// Any other result code, including that of a handled scan, is passed on to the
			// activity.
			activity.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	public final ShoppingCart getCart() {
		return this.cart;
	}

	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Handles the result of a code scan and looks up the scanned item number.
	 */
	public final void handleScanResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			IntentResult scanResult = IntentIntegrator
					.parseActivityResult(requestCode, resultCode, data);
			if (scanResult != null) {
				String resultString = "Scan result: "
						+ scanResult.getContents() + " / "
						+ scanResult.getFormatName();

				// The scanned contents are used as the item number; a scan without contents shows
				// nothing and starts no lookup.
				String itemNumber = scanResult.getContents();
				if (itemNumber != null) {
					this.activity.showLoadingDialog(this.activity
							.getString(R.string.searching));
					new QrCodeThread(this, itemNumber).start();
				}
			}
			break;
		}
	}

	@Override
	public final void onShow(DialogInterface dialog) {
		// This fragment becomes the dialog's registration listener; as a ViewHandler its
		// onViewHandled opens the registration page.
		if (dialog instanceof LoginDialog) {
			((LoginDialog) dialog)
					.setRegistrationListener(this);
		}
	}

	@Override
	public final void onViewHandled(View theView) {
		// The page is started from the fragment, so its result with request code 14 is delivered
		// to this fragment's onActivityResult.
		Intent registrationPage = new Intent(
				this.activity.getApplicationContext(),
				TabletRegistrationPage.class);
		this.startActivityForResult(registrationPage,
				14);
	}

}
