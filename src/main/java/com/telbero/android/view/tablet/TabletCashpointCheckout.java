/*
 * Runs the tablet checkout screen. onCreate wires the cart list, cost lines, address, payment and
 * shipping boxes and the terms text to this activity as click listener, and updateCheckoutView
 * later fills them from checkoutResponse, a ShoppingCart loaded by worker threads. Tapping a box
 * opens a picker activity with its own request code (1, 2, 3 or 26), and onActivityResult reloads
 * or refreshes the checkout data for the result codes it handles. Quantity taps change the shown
 * count at once, and a DelayedTaskThread later calls doTask, which starts UpdateCartItemThread.
 * The buy button either asks for a verification code in dialog 46 or starts PlaceOrderThread, and
 * trackOrders reports the placed orders to analytics.
 */
package com.telbero.android.view.tablet;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Transaction;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.DelayedTaskThread;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ViewAnimationListener;
import com.telbero.android.controller.adapters.TabletCartAdapter;
import com.telbero.android.controller.callback.MessageCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.callback.TaskClickListener;
import com.telbero.android.model.LazyFields;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CheckoutData;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.view.AddressView;
import com.telbero.android.view.PaymentView;
import com.telbero.android.view.ShippingView;
import com.telbero.android.view.dialog.ProductFeaturesDialog;
import com.telbero.android.view.dialog.ShopTermsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are package-private so that the static helpers below, which take the activity as a
 * parameter, can read and set them directly.
 */
public class TabletCashpointCheckout extends TelberoActivityTablet implements OnClickListener, OnLongClickListener,
                                                                               RefreshCallback, TaskClickListener,
                                                                               MessageCallback {

  public TabletCashpointCheckout() {
    int[] drawables = {R.drawable.on_list_item_3_pressed, R.drawable.on_list_item_4_pressed};
    // This field hides the inherited handler: refresh and loadCheckoutData send to super.handler
    // explicitly, while showMessages passes this one. It is built in the constructor, so it exists
    // before onCreate runs.
    handler          = new CashpointCheckoutHandler(this);
  }

  /**
   * Sends the orders contained in the response to the analytics tracker.
   */
  static void trackOrders(TabletCashpointCheckout checkout, JSONObject response) {
    // The single try covers the whole loop. Any missing key (org.json getters throw rather than
    // return null) or bad number ends tracking for this and all later orders in the catch below.
    try {
      if (checkout.isGoogleAnalyticsEnabled()) {
        EasyTracker.getTracker().sendView("/madeOrder");
      } else {
        checkout.getClass().getSimpleName();
      }

      JSONArray shopOrders = response.getJSONArray("shop_orders");

      if (shopOrders != null) {
        for (int i = 0; i < shopOrders.length(); i++) {
          // Each array entry wraps its order in a "ShopOrder" object, and one Transaction is sent
          // per entry.
          JSONObject shopOrder  = shopOrders.getJSONObject(i).getJSONObject("ShopOrder");
          String amountItems    = shopOrder.getString("amount_items");
          String amountShipping = shopOrder.getString("amount_shipping");
          String orderNumber    = shopOrder.getString("order_number");

          if (amountShipping == null) {
            amountShipping = "0";
          }

          if (amountItems != null && orderNumber != null) {
            // Amounts arrive as cent strings and are converted to micros. Integer.parseInt throws
            // on a non-numeric or out-of-int-range string, which the catch below swallows for the
            // whole loop.
            long amount             = Integer.parseInt(amountItems) * 10000L;
            // Shipping goes through the same micros conversion before it is handed to
            // setShippingCostInMicros.
            long shippingAmount     = Integer.parseInt(amountShipping) * 10000L;
            // The order number is the transaction id. For example, amount_items "1999" with
            // amount_shipping "495" gives 19,990,000 and 4,950,000 micros.
            Transaction transaction = new Transaction.Builder(orderNumber, amount).setShippingCostInMicros(shippingAmount)
                                                                                  .build();

            if (checkout.isGoogleAnalyticsEnabled()) {
              EasyTracker.getTracker().trackTransaction(transaction);
              String trackingInfo = "perform e-commerce-tracking with ShopOrdersGroup: " + orderNumber + " and amount: "
                                    + amount;
            } else {
              checkout.getClass().getSimpleName();
            }
          }
        }
      }
    } catch (Exception e) {
      // Failures are only logged, so an analytics problem never interrupts the order flow that
      // called this.
      Log.e("TabletCashpointCheckout", e.getMessage());
    }
  }

  /**
   * Shows the shipping method section and marks it when no shipping method is available.
   */
  static void updateShippingMethodView(TabletCashpointCheckout checkout) {
    // The section is made visible in both branches. Only the arrow icon, its animation and the
    // shipping flags differ.
    checkout.shippingMethodView.setVisibility(View.VISIBLE);
    checkout.shippingMethodLayout.setVisibility(View.VISIBLE);
    checkout.shippingBox.setVisibility(View.VISIBLE);

    // A null service for the current shop id means no shipping method is available for this cart.
    AttributeMap shippingMethod = checkout.checkoutResponse.getShippingService(checkout.getShopId());
    ImageView arrow               = (ImageView) checkout.findViewById(R.id.arrow4);

    if (shippingMethod != null) {
      Animation animation = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren_aus);
      arrow.setImageDrawable(checkout.getResources().getDrawable(R.drawable.navigation_forward));
      arrow.startAnimation(animation);
      // Clearing shippingUnavailable lets updateCheckoutView show the shipping cost lines again.
      checkout.shippingUnavailable = false;
      checkout.shippingView.setShippingMethod(shippingMethod);
      checkout.shippingView.bindData();
      checkout.shippingBox.setClickable(true);
      checkout.findViewById(R.id.arrow4).setVisibility(View.VISIBLE);
    } else {
      checkout.needsRefresh        = false;
      // shippingUnavailable stays set until a later call finds a service, and while it is set
      // updateCheckoutView hides the shipping cost lines. needsRefresh is cleared here, unlike in
      // every branch of onActivityResult, which sets it.
      checkout.shippingUnavailable = true;
      Animation animation = AnimationUtils.loadAnimation(checkout, R.anim.pulsieren);
      arrow.setImageDrawable(checkout.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
      arrow.startAnimation(animation);
      checkout.shippingView.inflateLayout();
      // The box stays clickable even with no method, so the user can still open the shipping page
      // (request 26) from it.
      checkout.shippingBox.setClickable(true);
      checkout.findViewById(R.id.arrow4).setVisibility(View.VISIBLE);
    }
  }

  UserAddress cartData;

  UserAddress orderData;

  private TextView additionalInfoText;
  TextView buyButton;
  private TextView shippingCaptionText;
  private TextView shippingCostsText;
  private TextView totalCostsText;

  /**
   * Kept from onCreateDialog(66) so the created terms dialog can be reached later.
   */
  private ShopTermsDialog selectionDialog;

  private OrderSummary selectedItem;

  /**
   * Passed into the ShopTermsDialog when dialog 66 is first created.
   */
  LazyFields paymentInfo;

  /**
   * Set once in onCreate and passed to every PriceUtils.formatCents call in updateCheckoutView.
   */
  CharSequence currency;

  boolean shippingUnavailable = false;

  private TextView itemCostsText;
  private TextView paymentCostsText;
  private TextView paymentCaptionText;
  private TextView closeButton;
  private TextView termsText;
  /**
   * Records whether the terms were opened from termsLayout or from the terms text. onPrepareDialog
   * hands it to ShopTermsDialog.setAccepted.
   */
  private boolean termsFromLayout = false;
  TextView dividerText;
  ViewGroup invoiceAddressBox;
  AddressView invoiceAddressView;
  ViewGroup paymentBox;
  PaymentView paymentView;
  ViewGroup shippingBox;
  ShippingView shippingView;
  UserAddressBundle shippingInfo;
  private ViewGroup shippingAddressBox;
  AddressView shippingAddressView;
  ViewGroup shippingMethodLayout;
  View shippingMethodView;
  private ViewGroup termsLayout;

  /**
   * Starts as null. makeOrder dereferences it when the buy button is visible, so it must be set
   * before a buy tap can reach that check.
   */
  UserPaymentMethod order = null;

  ArrayList items = new ArrayList();

  protected HashMap attributes = null;

  /**
   * updateCheckoutView only ever sets this to true and never clears it.
   */
  protected boolean hasError = false;

  /**
   * One timer is shared by all cart rows. Null means no save is pending, and doTask clears it when
   * it fires.
   */
  private DelayedTaskThread quantityUpdateTimer;

  private TabletCartAdapter cartAdapter;

  /**
   * Null until loaded. While it is null, updateCheckoutView changes nothing.
   */
  ShoppingCart checkoutResponse = null;

  private LinearLayout cartLayout = null;

  /**
   * A single animation instance is reused for every delete, and its listener is replaced on each
   * tap.
   */
  private ScaleAnimation deleteAnimation;

  Handler handler;

  /**
   * (non-Javadoc)
   *
   * @see com.telbero.android.view.tablet.TelberoActivityTablet#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    pushActivity(this);
    setRefreshEnabled(true);
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById below, or every lookup would return null.
    setContentView(R.layout.tablet_cashpoint_checkout_alternativ);
    currency               = this.getCurrencyId();
    findViewById(R.id.checkoutpage_scrollview);
    cartLayout             = (LinearLayout) this.findViewById(R.id.checkout_Cart);
    termsLayout            = (ViewGroup) this.findViewById(R.id.termsLayout);
    termsLayout.setOnClickListener(this);
    itemCostsText          = (TextView) findViewById(R.id.checkoutBill_ArtikelCosts);
    shippingCostsText      = (TextView) findViewById(R.id.checkoutBill_VersandkostenCosts);
    shippingCaptionText    = (TextView) this.findViewById(R.id.checkoutBill_VersandkostenCaption);
    paymentCaptionText     = (TextView) this.findViewById(R.id.checkoutBill_RechnungskostenCaption);
    paymentCostsText       = (TextView) findViewById(R.id.checkoutBill_RechnungskostenCosts);
    totalCostsText         = (TextView) findViewById(R.id.checkoutBill_GesamtbetragCosts);
    additionalInfoText     = (TextView) findViewById(R.id.checkoutBill_additional_infos);
    dividerText            = (TextView) findViewById(R.id.vertical_divider3);
    closeButton            = (TextView) findViewById(R.id.checkoutClose);
    closeButton.setOnClickListener(this);
    termsText = (TextView) this.findViewById(R.id.checkoutpage_AGB);
    termsText.setOnClickListener(this);
    // Address, payment and shipping views are added in code into their box containers. The boxes,
    // not the inner views, get the click listener, so onClick dispatches on the box ids.
    shippingAddressView   = new AddressView(this);
    shippingAddressBox    = (ViewGroup) this.findViewById(R.id.lieferadresse_box);
    shippingAddressBox.addView(shippingAddressView);
    shippingAddressBox.setOnClickListener(this);
    paymentBox            = (ViewGroup) this.findViewById(R.id.zahlungsart_box);
    paymentView           = new PaymentView(this, false, false);
    paymentBox.addView(paymentView);
    paymentBox.setOnClickListener(this);
    invoiceAddressView    = new AddressView(this);
    invoiceAddressBox     = (ViewGroup) this.findViewById(R.id.rechnungsadresse_box);
    invoiceAddressBox.addView(invoiceAddressView);
    invoiceAddressBox.setOnClickListener(this);
    shippingMethodView    = this.findViewById(R.id.versandart);
    shippingMethodLayout  = (ViewGroup) this.findViewById(R.id.versandart_layout);
    shippingView          = new ShippingView(this, false, false);
    shippingBox           = (ViewGroup) this.findViewById(R.id.versandart_box);
    shippingBox.addView(shippingView);
    shippingBox.setOnClickListener(this);
    attributes            = new HashMap();
    buyButton             = (TextView) findViewById(R.id.checkoutpage_buy);
    buyButton.setOnClickListener(this);

    // Shrinks the row from full size to zero around its own center over one second.
    deleteAnimation       = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    deleteAnimation.setDuration(1000);
  }

  /**
   * (non-Javadoc)
   *
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // The delete button's tag is a Bundle whose "type" entry is handed to ViewAnimationListener.
      // The animation runs on the button's grandparent, which is the whole cart row.
      case R.id.button_delete_item :
        /* animate the row out, the listener removes the item */
        Bundle b = (Bundle) view.getTag();
        deleteAnimation.setAnimationListener(new ViewAnimationListener(view, b.getCharSequence("type"), this));
        ((View) view.getParent().getParent()).startAnimation(deleteAnimation);
        break;
      case R.id.button_increment_item_quantity : {
        // The increment button's tag is the quantity TextView, so the current count is parsed from
        // the shown text rather than kept in a field.
        TextView displayedQuantity = (TextView) view.getTag();
        int qty                    = Integer.parseInt(displayedQuantity.getText().toString());
        qty += 1;

        // The decrement button reappears once the count reaches 2, for example after tapping + on
        // a count of 1.
        if (qty >= 2) {
          View decButton = (View) view.getParent();
          decButton.findViewById(R.id.button_decrement_item_quantity).setVisibility(View.VISIBLE);
        }

        displayedQuantity.setText("" + qty);

        // the change is saved two seconds after the last click
        if (quantityUpdateTimer == null) {
          quantityUpdateTimer = new DelayedTaskThread(System.currentTimeMillis() + 2 * 1000, this, view);
          quantityUpdateTimer.start();
        } else {
          quantityUpdateTimer.update(System.currentTimeMillis() + 2 * 1000, view);
        }

        // The row (grandparent) swaps its delete button for a saving progress bar. The check makes
        // this happen only on the first tap while a save is pending.
        View savingProgress = (View) view.getParent().getParent();
        savingProgress = savingProgress.findViewById(R.id.progress_bar_saving_item_changes);

        if (savingProgress.getVisibility() == View.GONE) {
          ((View) view.getParent().getParent()).findViewById(R.id.button_delete_item).setVisibility(View.GONE);
          savingProgress.setVisibility(View.VISIBLE);
        }

        break;
      }
      case R.id.tablet_cart_item :
        b = (Bundle) view.findViewById(R.id.button_delete_item).getTag();
        int shopNumber        = this.getResources().getInteger(R.integer.shopNumber);
        String shopItemNumber = b.getString("shopItemNumber");
        break;
      case R.id.button_decrement_item_quantity : {
        // Same tag convention as increment: the button's tag is the quantity TextView.
        TextView displayedQuantity = (TextView) view.getTag();
        int qty                    = Integer.parseInt(displayedQuantity.getText().toString());

        // The count never goes below 1. At 2 a tap gives 1 and hides this button; INVISIBLE rather
        // than GONE keeps its space in the row. A tap at 1 changes nothing, but the save timer is
        // still restarted below.
        if (qty > 1) {
          qty -= 1;

          if (qty <= 1) {
            view.setVisibility(View.INVISIBLE);
          }

          displayedQuantity.setText("" + qty);
        }

        // the change is saved two seconds after the last click
        if (quantityUpdateTimer == null) {
          quantityUpdateTimer = new DelayedTaskThread(System.currentTimeMillis() + 2 * 1000, this, view);
          quantityUpdateTimer.start();
        } else {
          quantityUpdateTimer.update(System.currentTimeMillis() + 2 * 1000, view);
        }

        View savingProgress = (View) view.getParent().getParent();
        savingProgress = savingProgress.findViewById(R.id.progress_bar_saving_item_changes);

        if (savingProgress.getVisibility() == View.GONE) {
          ((View) view.getParent().getParent()).findViewById(R.id.button_delete_item).setVisibility(View.GONE);
          savingProgress.setVisibility(View.VISIBLE);
        }

        break;
      }
      case R.id.checkoutCart_Entry :
        // The entry's tag carries its OrderSummary. Dialog 60 is shown only when one is present,
        // and onPrepareDialog passes it to ProductFeaturesDialog.
        this.selectedItem = (OrderSummary) view.getTag();

        if (selectedItem != null) {
          this.showDialog(60);
        }

        break;
      case R.id.lieferadresse_box :
        jumpToAddressView(view);
        break;
      case R.id.rechnungsadresse_box :
        jumpToInvoiceAddressView(view);
        break;
      case R.id.zahlungsart_box :
        this.jumpToPaymentView(view);
        break;
      case R.id.versandart_box :
        this.jumpToShippingView(view);
        break;
      case R.id.checkoutClose :
        this.onBackPressed();
        break;
      case R.id.termsLayout :
      case R.id.checkoutpage_AGB : {
        // Both terms views open the same dialog, and this flag remembers which of them was tapped.
        this.termsFromLayout = view.getId() == R.id.termsLayout;
        showTermsDialog(view);
        break;
      }
      case R.id.checkoutpage_buy : {
        this.makeOrder(view);
        break;
      }
    }
  }

  public void jumpToAddressView(View view) {
    // Each jump overwrites the inherited intentExtras and currentIntent. Request code 1 marks the
    // shipping address, and onActivityResult switches on it.
    intentExtras = new Bundle();
    intentExtras.putString("selectedView", "shipping");
    intentExtras.putString("caller", "TabletCashpointCheckout");
    currentIntent = new Intent(baseContext, TabletAddressPage.class);
    currentIntent.putExtras(intentExtras);
    startActivityForResult(currentIntent, 1);
  }

  public void jumpToPaymentView(View view) {
    // Request code 3 marks the payment method and shares its result handling with code 2.
    intentExtras = new Bundle();
    intentExtras.putString("selectedView", "payment");
    intentExtras.putString("caller", "TabletCashpointCheckout");
    currentIntent = new Intent(baseContext, TabletPaymentPage.class);
    currentIntent.putExtras(intentExtras);
    startActivityForResult(currentIntent, 3);
  }

  public void jumpToInvoiceAddressView(View view) {
    // Request code 2 opens the same address page as code 1 but with "invoice" selected.
    intentExtras = new Bundle();
    intentExtras.putString("selectedView", "invoice");
    intentExtras.putString("caller", "TabletCashpointCheckout");
    currentIntent = new Intent(baseContext, TabletAddressPage.class);
    currentIntent.putExtras(intentExtras);
    startActivityForResult(currentIntent, 2);
  }

  public void jumpToShippingView(View view) {
    // Request code 26 marks the shipping method. Its result causes a reload only when the result
    // code is 27.
    intentExtras = new Bundle();
    intentExtras.putString("selectedView", "shipping_method");
    intentExtras.putString("caller", "TabletCashpointCheckout");
    currentIntent = new Intent(baseContext, TabletShippingPage.class);
    currentIntent.putExtras(intentExtras);
    startActivityForResult(currentIntent, 26);
  }

  /**
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    // Managed dialogs are created once per id here. onPrepareDialog then runs before each showing,
    // so per-show state belongs there.
    Dialog dialog;

    switch (id) {
      case 60 :
        dialog = new ProductFeaturesDialog(this);
        break;
      case 66 : {
        // The terms dialog keeps the paymentInfo reference it is given at creation, even when
        // paymentInfo changes later.
        selectionDialog = new ShopTermsDialog(this, this.paymentInfo, false);
        dialog          = selectionDialog;
        break;
      }
      case 46 : {
        // Only an empty themed dialog is made here. Its content and listeners are set in
        // onPrepareDialog.
        dialog = new Dialog(this, R.style.DialogNoTitleTheme);
        break;
      }
      default :
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  /**
   * (non-Javadoc)
   *
   * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    switch (id) {
      case 60 :
        ((ProductFeaturesDialog) dialog).show(selectedItem);
        break;
      case 66 :
        ((ShopTermsDialog) dialog).setAccepted(false, this.termsFromLayout);
        break;
      case 46 : {
        // The content view and both listeners are set again on every showing, each bound to this
        // showing's EditText and dialog.
        dialog.setContentView(R.layout.dialog_enter_cvc);
        EditText et = ((EditText) dialog.findViewById(R.id.credit_card_verification));
        et.setOnKeyListener(new VerificationKeyListener(this, et, dialog));
        ((Button) dialog.findViewById(R.id.cvcDialog_ok_button)).setOnClickListener(new VerificationCodeClickListener(this, et, dialog));
        break;
      }
      default :
        super.onPrepareDialog(id, dialog);
        break;
    }
  }

  @Override
  public final void showMessages(boolean onlyOnce, CharSequence... message) {
    // The onlyOnce argument is ignored. false and this class's own handler are always passed to
    // the inherited overload.
    this.showMessages(false, handler, message);
  }

  @Override
  public final void showMessagesWithView(boolean onlyOnce, View view, CharSequence... message) {
  }

  boolean needsRefresh = true;
  /*
   * (non-Javadoc)
   * @see com.telbero.android.controller.callback.RefreshCallback#refresh()
   */
  @Override
  public final void refresh() {
    // A missing connectionService counts as offline. The error text is stored first and then
    // messages 4 and 1 are sent, in that order.
    if (connectionService == null || connectionService.isOffline()) {
      errorMessage = getString(R.string.cart_ActionWithoutInternet);
      super.handler.sendEmptyMessage(4);
      super.handler.sendEmptyMessage(1);
    } else {
      this.showLoadingMessage();
      // Online, the load runs on CheckoutLoader rather than the UI thread, behind a loading
      // message.
      new CheckoutLoader(this).start();
    }
  }

  final void placeOrder() {
    // The loading dialog is shown before the order thread starts, so it is on screen for the whole
    // send.
    this.showLoadingDialog(getString(R.string.orderIsSending));
    new PlaceOrderThread(this).start();
  }

  public void makeOrder(View view) {
    // Taps are ignored while the buy button is hidden. For credit-card payments, an
    // is_verification_code_required of 1 opens the code dialog instead of sending the order
    // directly.
    if (this.buyButton.getVisibility() == View.VISIBLE) {
      if (order.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD)) {
        int vc = order.getInt("is_verification_code_required");
        if (vc == 1) {
          this.showDialog(46);
        } else {
          this.placeOrder();
        }
      } else {
        this.placeOrder();
      }
    }
  }

  /**
   * (non-Javadoc)
   *
   * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 28 goes to the superclass whatever the request code was.
    if (resultCode == 28) {
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      switch (requestCode) {
        case 1 :
          // For the shipping address, OK, canceled, 7 and 8 all cause a reload. Any other result
          // code leaves the screen as it is.
          if (resultCode == RESULT_OK) {
            needsRefresh = true;
            this.loadCheckoutData();
          } else if (resultCode == RESULT_CANCELED) {
            needsRefresh = true;
            this.loadCheckoutData();
          } else if (resultCode == 7 || resultCode == 8) {
            needsRefresh = true;
            this.loadCheckoutData();
          }
          break;
        case 2 :
        case 3 :
          if (resultCode == RESULT_OK) {
            needsRefresh = true;
            this.loadCheckoutData();
          } else if (resultCode == RESULT_CANCELED) {
            needsRefresh = true;
            this.loadCheckoutData();
          } else if (resultCode == 9 || resultCode == 10) {
            needsRefresh = true;
            refresh();
          } else if (resultCode == 11 || resultCode == 12) {
            needsRefresh = true;
            loadCheckoutData();
          }
          break;
        case 26 :
          if (resultCode == 27) {
            needsRefresh = true;
            this.loadCheckoutData();
          }
          break;
        default :
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }
    }
  }

  protected final void loadCheckoutData() {
    // Nothing happens unless the user is logged in. Offline, only message 1 is sent, with no error
    // text set, unlike refresh.
    if (this.loggedIn) {
      if (connectionService == null || connectionService.isOffline()) {
        super.handler.sendEmptyMessage(1);
      } else {
        this.showLoadingMessage();
        new LoadCheckoutDataThread(this).start();
      }
    }
  }

  public final void updateCheckoutView() {
    if (this.checkoutResponse != null) {
      // Rows are cleared before rebuilding so that repeated calls don't add duplicate cart rows.
      cartLayout.removeAllViews();

      // An error flag is taken first from the whole response and then from the first shop cart,
      // and either one sets hasError.
      if (checkoutResponse.hasKey("error") && checkoutResponse.getInt("error") != 0) {
        hasError = true;
      }

      // Only the first shop cart is used. Without any shop cart there is nothing to show.
      if (checkoutResponse.getShopCarts().size() == 0) {
        return;
      }

      // Only the first shop cart is read, and every cost line below comes from it.
      CheckoutData checkoutInfos = (CheckoutData) checkoutResponse.getShopCarts().get(0);

      if (checkoutInfos.hasKey("error") && checkoutInfos.getInt("error") != 0 && !hasError) {
        hasError = true;
      }

      CharSequence legalText = checkoutResponse.getString("legal_text");
      // legal_text is read as HTML and rendered into the terms text.
      termsText.setText(Html.fromHtml(legalText.toString()));

      Map mItems = checkoutResponse.getCartItemsById();

      if (checkoutResponse.getShopCarts().size() > 0) {
        if (mItems.size() > 0) {
          // Item rows are built by the adapter with cartLayout as the parent. The final false
          // picks this constructor over the five-argument one used for coupons.
          this.cartAdapter = new TabletCartAdapter(this, mItems, null, null, checkoutInfos, false);
          this.cartAdapter.getView(0, null, cartLayout);
        }
      }

      // Coupon rows can appear without any item rows. In that case the adapter is created here
      // with the shorter constructor.
      if (checkoutInfos.hasOthers()) {
        if (this.cartAdapter == null) {
          this.cartAdapter = new TabletCartAdapter(this, mItems, null, null, checkoutInfos);
        }

        cartAdapter.setCoupons(checkoutInfos.getOthers());
        this.cartAdapter.addCouponRows(cartLayout);
      }

      CharSequence shopNr = this.getCurrentMarketplace();
      itemCostsText.setText(PriceUtils.formatCents(checkoutInfos.getString("amount_items"), currency));

      String temp = checkoutInfos.getString("shipping_costs");

      // Shipping cost lines are hidden when the value is null, the text "null", blank, or when
      // shippingUnavailable is set. For example, " " hides them and "495" is shown as a formatted
      // price.
      if (temp == null || (temp != null && temp.equalsIgnoreCase("null")) || (temp != null && temp.trim()
                                                                                                   .length() == 0)
              || this.shippingUnavailable) {
        shippingCaptionText.setVisibility(View.GONE);
        shippingCostsText.setVisibility(View.GONE);
      } else {
        shippingCaptionText.setVisibility(View.VISIBLE);
        shippingCostsText.setVisibility(View.VISIBLE);
        shippingCostsText.setText(PriceUtils.formatCents(temp, currency));

        String carrierTitle = checkoutInfos.getString("amount_shipping_title");

        // The carrier title replaces the default caption only when it is non-empty and not the
        // text "null". A colon is appended, so "Express" shows as "Express:".
        if (carrierTitle != null && carrierTitle.length() > 0 && (!carrierTitle.equalsIgnoreCase("null"))) {
          shippingCaptionText.setText(carrierTitle + ":");
        }
      }

      temp = checkoutInfos.getString("amount_payment");

      // Payment cost lines are also hidden for the value "0", so a free payment method shows no
      // payment fee row.
      if (temp == null || temp.toString().trim().length() <= 0 || temp.toString().equalsIgnoreCase("null")
              || temp.toString().equalsIgnoreCase("0")) {
        paymentCostsText.setVisibility(View.GONE);
        paymentCaptionText.setVisibility(View.GONE);
      } else {
        paymentCostsText.setText(PriceUtils.formatCents(temp, currency));
        paymentCostsText.setVisibility(View.VISIBLE);
        paymentCaptionText.setVisibility(View.VISIBLE);
      }

      // The tax text is shown only when the current market's show_amounts_with_tax is 1. INVISIBLE
      // keeps its space in the layout.
      if (this.getMarket(shopNr.toString()).getInt("show_amounts_with_tax") == 1) {
        additionalInfoText.setText(checkoutInfos.getString("tax_text"));
        additionalInfoText.setVisibility(View.VISIBLE);
      } else {
        additionalInfoText.setVisibility(View.INVISIBLE);
      }

      // For the "US" or "USD" marketplace, the main total shows the net amount in a normal 15px
      // font, and a second total row shows the gross amount. Every other marketplace shows
      // amount_complete in the main total.
      if (shopNr.toString().equalsIgnoreCase("US") || shopNr.toString().equalsIgnoreCase("USD")) {
        ((TextView) this.findViewById(R.id.checkoutBill_GesamtbetragCaption)).setTypeface(null, Typeface.NORMAL);
        ((TextView) this.findViewById(R.id.checkoutBill_GesamtbetragCaption)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 15.0);
        totalCostsText.setTypeface(null, Typeface.NORMAL);
        totalCostsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 15.0);
        totalCostsText.setText(PriceUtils.formatCents(checkoutInfos.getString("amount_complete_net"), currency));
        (this.findViewById(R.id.checkoutBill_TotalCaption)).setVisibility(View.VISIBLE);
        ((TextView) this.findViewById(R.id.checkoutBill_TotalCosts)).setText(PriceUtils.formatCents(checkoutInfos.getString(
                                                                                                          "amount_complete_gross"), currency));
        (this.findViewById(R.id.checkoutBill_TotalCosts)).setVisibility(View.VISIBLE);
      } else {
        totalCostsText.setText(PriceUtils.formatCents(checkoutInfos.getString("amount_complete"), currency));
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.telbero.android.controller.callback.TaskClickListener#doTask(android.view.View)
   */
  @Override
  public void doTask(View view) {
    // The timer is cleared before saving, so the next quantity tap starts a new DelayedTaskThread
    // instead of updating this finished one.
    this.quantityUpdateTimer = null;
    this.saveChanges(view);
  }

  public void saveChanges(View view) {
    new UpdateCartItemThread(this, view).start();
  }

  @Override
  public final void showMessage(CharSequence message) {
    // Empty messages are ignored. Otherwise a 1350 ms refreshing notice is shown while
    // CheckoutUpdateThread handles the message.
    if (message.length() != 0) {
      showTimedDialog(getString(R.string.dataIsRefreshing), 1350);
      new CheckoutUpdateThread(this, message).start();
    }
  }

  @Override
  public final void showTitle(CharSequence message) {
    // Same pattern as showMessage, but the message goes to CouponDeleteThread.
    if (message.length() != 0) {
      showTimedDialog(getString(R.string.dataIsRefreshing), 1350);
      new CouponDeleteThread(this, message).start();
    }
  }

  @Override
  public final void showMessageAt(CharSequence message, View view) {
  }

  /*
   * (non-Javadoc)
   * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
   */
  @Override
  public boolean onLongClick(View view) {
    boolean retVal = false;

    // Long-press toggles a cart row in and out of edit mode, using the row's tag ("product" or
    // "coupon") to pick which controls to show.
    switch (view.getId()) {
      case R.id.tablet_cart_item :
        Object tag = view.getTag();

        if (((CharSequence) tag).toString().equalsIgnoreCase("product")) {
          RelativeLayout layout = (RelativeLayout) view;
          View deleteItem       = layout.findViewById(R.id.button_delete_item);
          View total            = layout.findViewById(R.id.text_view_item_price_total);
          View decrBtn          = layout.findViewById(R.id.button_decrement_item_quantity);
          View incrBTn          = layout.findViewById(R.id.button_increment_item_quantity);
          TextView quantity     = (TextView) layout.findViewById(R.id.text_view_item_count);

          // Product rows enter edit mode: the total gives way to delete and quantity buttons, with
          // decrement visible only above a count of 1. The row's own click listener is removed
          // while editing and restored on leaving.
          if (deleteItem.getVisibility() == View.GONE) {
            total.setVisibility(View.GONE);
            deleteItem.setVisibility(View.VISIBLE);

            if (Integer.valueOf(quantity.getText().toString()) > 1) {
              decrBtn.setVisibility(View.VISIBLE);
            } else {
              decrBtn.setVisibility(View.INVISIBLE);
            }

            incrBTn.setVisibility(View.VISIBLE);
            layout.setOnClickListener(null);
          } else {
            deleteItem.setVisibility(View.GONE);
            decrBtn.setVisibility(View.GONE);
            incrBTn.setVisibility(View.GONE);
            total.setVisibility(View.VISIBLE);
            layout.setOnClickListener(this);
          }
        } else if (((CharSequence) tag).toString().equalsIgnoreCase("coupon")) {
          RelativeLayout layout = (RelativeLayout) view;
          View deleteItem       = layout.findViewById(R.id.button_delete_item);
          View total            = layout.findViewById(R.id.text_view_item_price_total);
          View decrBtn          = layout.findViewById(R.id.button_decrement_item_quantity);
          View incrBTn          = layout.findViewById(R.id.button_increment_item_quantity);
          View availabilityText = layout.findViewById(R.id.text_view_availability);

          // Coupon rows get only the delete button. The quantity buttons stay INVISIBLE to keep
          // the row layout, and the availability text is hidden while editing.
          if (deleteItem.getVisibility() == View.GONE) {
            total.setVisibility(View.GONE);
            availabilityText.setVisibility(View.GONE);
            deleteItem.setVisibility(View.VISIBLE);
            decrBtn.setVisibility(View.INVISIBLE);
            incrBTn.setVisibility(View.INVISIBLE);
          } else {
            deleteItem.setVisibility(View.GONE);
            decrBtn.setVisibility(View.GONE);
            incrBTn.setVisibility(View.GONE);
            total.setVisibility(View.VISIBLE);
            availabilityText.setVisibility(View.VISIBLE);
          }
        }

        // Any long-press on a cart row is consumed, whatever its tag. Other views return false so
        // the default handling still runs.
        retVal = true;
        break;
    }

    return retVal;
  }
}
