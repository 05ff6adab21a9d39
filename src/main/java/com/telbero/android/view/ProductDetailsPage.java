/*
 * Shows one shop product in an Android activity: its picture gallery, prices, shipping, options,
 * properties, description, media buttons, video and favourite-list state. Loading starts on
 * background threads (ProductDetailsLoader, ProductDetailsLoaderThread). Once productVariants
 * holds the product response, onProductLoaded either raises an error dialog or passes a variant to
 * setShopItem, which fills every section from that variant and falls back to the product for
 * missing values. Later option, attribute and free-text choices change shared state (selectedItem,
 * attributeMap, inputValues, the chosen option values), which updateOptionPrices and
 * buildCartItems read. Views, dialogs, the cart menu and the video player all route their events
 * back into this activity, which keeps the video section's state in videoState.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.ReduceType;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.controller.callback.ImageLoadCallback;
import com.telbero.android.controller.callback.MarkerCallback;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.callback.ResponseCallback;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.GenericResponse;
import com.telbero.android.model.ItemCollection;
import com.telbero.android.model.ItemDetails;
import com.telbero.android.model.ItemOptionValue;
import com.telbero.android.model.JsonFiller;
import com.telbero.android.model.ResponseUpdater;
import com.telbero.android.model.ShopItem;
import com.telbero.android.model.ValueMap;
import com.telbero.android.view.bubble.BubbleAlignment;
import com.telbero.android.view.bubble.BubbleAnimation;
import com.telbero.android.view.bubble.BubbleManager;
import com.telbero.android.view.bubble.BubblePosition;
import com.telbero.android.view.dialog.ImageZoomDialog;
import com.telbero.android.view.dialog.MoreOptionsDialog;
import com.telbero.android.view.flip.Flip3DAnimation;
import com.telbero.android.view.flip.GalleryImageAdapter;
import com.telbero.android.view.flip.SwapAnimationListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own listener for media playback, text changes, clicks and touches, and for
 * the shop callbacks. Most handlers are therefore dispatched by view id or dialog id rather than
 * by separate listener objects.
 */
public class ProductDetailsPage extends TelberoActivity implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextWatcher, View.OnClickListener,
    View.OnTouchListener, MarkerCallback, RefreshCallback, ResponseCallback, ImageLoadCallback,
    PlaybackControlListener {

  /**
   * Attribute selections: setupAttributeDialog passes this map to findValuesMatching to decide
   * which values of an attribute still fit the current choice.
   */
  public HashMap attributeMap;
  /**
   * Free-text input values keyed by the input view's tag. handleMessage writes them, changeText
   * prefills from them and buildCartItems sends their values. setShopItem replaces the map, so
   * inputs never carry over to another variant.
   */
  public HashMap inputValues;

  private ImageView audioButton;
  private ImageView spinViewButton;
  private ImageView videoViewButton;
  private TextView availabilityValue;
  private LinearLayout avButtonWrapper;
  /**
   * The variant currently shown. updateOptionPrices takes its prices from here, while the options
   * themselves come from productVariants.
   */
  ShopItem selectedItem;
  BubbleManager bubbleManager;
  /**
   * Started after the favorite bubble is shown.
   */
  private CountDownTimer bubbleTimer;
  /**
   * Started when the cart menu slides in and cancelled wherever the menu is hidden directly.
   */
  private CountDownTimer menuTimer;
  private TextView basicPriceValue;
  /**
   * Intent flag: when set, the "id" extra is treated as a shop item number on the first
   * setShopItem call only.
   */
  boolean searchByShopNumber = false;
  ViewGroup paypalPopupContainer;
  TextView paypalDivider;
  ViewGroup paypalButtonContainer;
  TextView paypalPopupDivider;
  /**
   * The whole product response, with its children (variants), options, input fields and fallback
   * values for any field a variant lacks.
   */
  protected ItemDetails productVariants;
  private CharSequence currency;
  Dialog optionDialog;
  private ImageZoomDialog variantDialog;
  Dialog freeTextDialog;
  GestureDetector gestureDetector;
  /**
   * Source of video_url and thumbnail_url for the video section; while it is null, initVideoState
   * keeps the section hidden and onPause/onDestroy skip the player.
   */
  protected ValueMap productInfo;
  /**
   * Shop item number from the extras. setShopItem uses it once to pick a variant and then clears
   * it.
   */
  private CharSequence shopItemNumber = null;
  private CharSequence productItemId;
  private CharSequence marketplaceId;

  /**
   * True while the cart menu animation runs; toggleCartMenu ignores calls until it is reset.
   */
  boolean animating = false;
  protected boolean couponRequested = false;
  protected String couponCode = "";
  /**
   * Set by addToCart from the clicked view's tag.
   */
  boolean directOrder = false;

  /**
   * pictureView1 and pictureView2 take turns as the visible picture during a flip;
   * firstImageVisible says which one is in front.
   */
  ImageView pictureView1;
  ImageView pictureView2;
  ImageView pictureView3;
  /** Property, keeps track of which picture item is visible */
  private boolean firstImageVisible = true;
  LinearLayout optionsWrapper;
  private LinearLayout additionalInformation;
  private MyScrollView scrollContent;
  ShopItemValuesView itemValuesView;
  private EmbeddedChannelPage documentsChannel;
  private TextView documentsHeader;
  ProgressBar imageProgressBar;
  private LinearLayout propertiesWrapper;
  private LinearLayout imagePointsWrapper1;
  private LinearLayout imagePointsWrapper2;
  private LinearLayout imagePointsWrapper3;
  /**
   * Gallery adapter for the shown variant; setShopItem builds a new one for every variant.
   */
  GalleryImageAdapter pageHolder;
  RelativeLayout cartMenuContainer;
  private Button continueShoppingButton;
  private Button cartButton;
  EditText quantityField;
  private Button quantityMinusButton;
  private Button quantityPlusButton;
  private RelativeLayout favoriteListButton;
  private TextView favoriteListButtonText;
  private TextView warrantyConditions;
  /**
   * Shop item number of the shown variant, used by openMediaChannel to build the media path.
   */
  private CharSequence shopItemNumberCache;
  /**
   * One list of attribute values per attribute, indexed by attributeIndex. setupAttributeDialog
   * sorts the selected list in place, so its order changes after the first dialog.
   */
  private ArrayList attributeValueLists;
  private ViewGroup badgeContainer;
  private ViewGroup productInformationWrapper;
  private View buttonDividerOne;
  private View buttonDividerTwo;
  private ViewGroup videoContainer;
  private ViewGroup asteriskFooter;
  private TextView asteriskFooterLabel;
  private TextView descriptionHeader;
  private WebView descriptionView;
  private TextView informationHeader;
  private TextView orderNumberLabel;
  private TextView orderNumberText;
  boolean needsFavoriteUpdate = false;
  CharSequence productId;
  private TextView priceReducedValue;
  private TextView priceReducedLabel;
  private RelativeLayout priceReducedWrapper;
  private TextView priceLabel;
  private TextView priceValue;
  /**
   * A single span instance is reused; each price update reattaches it to the new text of
   * priceValue.
   */
  private StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
  private RatingBar ratingBar;
  private TextView reviewCountText;
  private ViewGroup ratingWrapper;
  private TextView shippingCostsText;
  private TextView shippingLabel;
  private TextView shopInformationText;
  /**
   * Holds isInShop() from before onCreate forces it to true, so onPause can restore the earlier
   * value.
   */
  private boolean loggedIn2 = false;
  private ViewGroup shopInformationWrapper;
  private ViewGroup shippingWrapper;
  private ViewGroup availableWrapper;
  private ProgressBar videoProgressBar;
  private MyVideoView videoView;
  private ImageView videoThumbnail;
  private LayerDrawable videoOverlay;
  Bitmap thumbnailBitmap;
  private TextView videoHeader;
  private RelativeLayout videoContent;
  private TextView vatIncludedText;
  private TextView productHeader;
  private TextView productOptionsHeader;
  /**
   * optionIndex and attributeIndex choose which option (dialog 17) or attribute (dialog 23)
   * onPrepareDialog builds its list for.
   */
  int optionIndex = 0;
  int attributeIndex = 0;

  /**
   * Receives the page's own messages, such as 24 for a load error or 63 when there are no images.
   */
  protected Handler mMessageHandler = new ProductDetailsPageHandler(this);
  private View.OnClickListener attributeClickListener;
  private AttributeSelectionClickListener countryClickListener;

  /**
   * Current step of the video state machine in setVideoState; clicks on videoContent branch on it.
   */
  private VideoState videoState;

  /**
   * The click listeners are bound to this page here, before onCreate. The video section starts as
   * NO_VIDEO until product data says otherwise.
   */
  public ProductDetailsPage() {
    new ProductTagClickListener(this);
    this.attributeClickListener = new AttributeClickListener(this);
    this.countryClickListener = new AttributeSelectionClickListener(this);
    videoState = VideoState.NO_VIDEO;
    this.shopItemNumberCache = null;
  }

  /**
   * These static helpers let the page's listener and thread classes reach private members; each
   * forwards to one member or sets one field.
   */
  static void noOp(ProductDetailsPage page) {
  }

  static void showShopItem(ProductDetailsPage page, ShopItem item) {
    page.setShopItem(item);
  }

  static void updateFavoriteButtonText(ProductDetailsPage page, boolean addItem) {
    page.setFavoriteButtonText(addItem);
  }

  /**
   * Always returns true; the actual refresh of the favorite button waits until the next onResume.
   */
  static boolean requestFavoriteUpdate(ProductDetailsPage page, boolean ignored) {
    page.needsFavoriteUpdate = true;
    return true;
  }

  /**
   * Shows or hides the PayPal Express buttons according to the display type of the current
   * marketplace and returns that display type.
   */
  static String updatePaypalButtons(ProductDetailsPage page) {
    // When there is no marketplace entry, the method returns "disabled" and hides all four views.
    GenericResponse marketplace = page.getMarket(page.connectionService.getMarketplace());
    String displayType = "disabled";
    if (marketplace != null) {
      // The returned value is this string as stored, so it can be null. A value other than the
      // three known ones matches no branch and leaves the visibility unchanged.
      displayType = marketplace.getString("paypal_express_display_type");
      if (displayType != null) {
        if (displayType.equalsIgnoreCase("disabled")) {
          page.paypalButtonContainer.setVisibility(View.GONE);
          page.paypalDivider.setVisibility(View.GONE);
          page.paypalPopupContainer.setVisibility(View.GONE);
          page.paypalPopupDivider.setVisibility(View.GONE);
        }
        // "default" shows only the popup pair; "item_details" also shows the inline button and its
        // divider.
        if (displayType.equalsIgnoreCase("default")) {
          page.paypalButtonContainer.setVisibility(View.GONE);
          page.paypalDivider.setVisibility(View.GONE);
          page.paypalPopupContainer.setVisibility(View.VISIBLE);
          page.paypalPopupDivider.setVisibility(View.VISIBLE);
        }
        if (displayType.equalsIgnoreCase("item_details")) {
          page.paypalButtonContainer.setVisibility(View.VISIBLE);
          page.paypalDivider.setVisibility(View.VISIBLE);
          page.paypalPopupContainer.setVisibility(View.VISIBLE);
          page.paypalPopupDivider.setVisibility(View.VISIBLE);
        }
      } else {
        page.paypalPopupContainer.setVisibility(View.GONE);
        page.paypalDivider.setVisibility(View.GONE);
        page.paypalButtonContainer.setVisibility(View.GONE);
        page.paypalPopupDivider.setVisibility(View.GONE);
      }
    } else {
      page.paypalPopupContainer.setVisibility(View.GONE);
      page.paypalDivider.setVisibility(View.GONE);
      page.paypalButtonContainer.setVisibility(View.GONE);
      page.paypalPopupDivider.setVisibility(View.GONE);
    }
    return displayType;
  }

  /**
   * Updates the displayed prices, including the additional amounts of the selected options
   */
  public final void updateOptionPrices(boolean flag, boolean secondFlag) {
    // Holds the additional_amount_display strings of the chosen option values, in the iteration
    // order of the option id set.
    LinkedList additionalAmounts = new LinkedList<>();
    if (productVariants.hasOptions()) {
      for (String optionId : (Set<String>) productVariants.getOptionIds()) {
        // An option's getName() is used as the id of its chosen value; an empty string means
        // nothing is chosen, and that option then adds no amount.
        String valueId = productVariants.getOption(optionId).getName();
        if (valueId.length() != 0) {
          additionalAmounts.add(productVariants.getOption(optionId).getItem(valueId)
              .getString("additional_amount_display"));
        }
      }
    }
    // The prices are those of the variant shown; the options belong to the item.
    ReduceType reduceType = determineReduceType(selectedItem);
    // The same values feed both prices in a reduction, so each option surcharge is added to the
    // new price and to the old price alike. For AMOUNT_REDUCE the old price comes from
    // unit_amount_display_old; for MSRP_REDUCE it comes from msrp.
    if (reduceType != ReduceType.NO_REDUCE) {
      if (reduceType == ReduceType.AMOUNT_REDUCE) {
        String valueText = PriceUtils.sumAmounts(
            selectedItem.getString("unit_amount_display"), additionalAmounts, currency);
        String oldText = PriceUtils.sumAmounts(
            selectedItem.getString("unit_amount_display_old"), additionalAmounts, currency);
        priceReducedLabel.setText(getResources().getString(R.string.product_offer));
        // A shop-specific label for the old price takes precedence over the standard string.
        if (hasOldPriceLabel()) {
          priceLabel.setText(getShopOldPriceLabel());
        } else {
          priceLabel.setText(getResources().getString(R.string.product_price_old));
        }
        priceReducedValue.setText(valueText);
        priceValue.setText(oldText);
      } else if (reduceType == ReduceType.MSRP_REDUCE) {
        String valueText = PriceUtils.sumAmounts(
            selectedItem.getString("unit_amount_display"), additionalAmounts, currency);
        String oldText = PriceUtils.sumAmounts(selectedItem.getString("msrp"),
            additionalAmounts, currency);
        priceReducedLabel.setText(getResources().getString(R.string.product_price));
        priceLabel.setText(getResources().getString(R.string.product_msrp));
        priceReducedValue.setText(valueText);
        priceValue.setText(oldText);
      }
      // Setting the text again as SPANNABLE is what makes the cast to Spannable on the next line
      // valid; the strikethrough then covers the whole old price.
      priceValue.setText(priceValue.getText(), TextView.BufferType.SPANNABLE);
      ((Spannable) priceValue.getText()).setSpan(strikethroughSpan, 0, priceValue.getText()
          .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    } else {
      // Without a reduction only priceValue and its label change; priceReducedValue keeps whatever
      // text it had.
      priceValue.setText(PriceUtils.sumAmounts(
          selectedItem.getString("unit_amount_display"), additionalAmounts, currency));
      priceLabel.setText(getResources().getString(R.string.product_price));
    }
  }

  /***
   * Method, called on button click in the option wrapper views
   *
   * @param v
   */
  public void addToCart(final View v) {
    // The loading dialog is shown first, so it is already up while the add-to-cart thread runs.
    showLoadingDialog(getString(R.string.addProductToCart));
    final String tag = (String) v.getTag();
    // Only the exact tag "directOrder" sets the flag; every other tag, and a missing tag, clears
    // it.
    if (null != tag && tag.equals("directOrder")) {
      String message = "addToCart: got tag " + tag;
      this.directOrder = true;
    } else {
      this.directOrder = false;
    }

    // The keyboard is hidden and the quantity field loses focus before the thread starts, so
    // editing of the quantity is finished by then.
    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(quantityField.getWindowToken(), 0);
    }
    quantityField.clearFocus();
    new ProductAddToCartThread(this).start();
  }

  @Override
  public void jumpToShopTerms(View view) {
    jumpToShopTerms(shopId);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Favorite state is refreshed here because it may have changed on another screen.
    if (needsFavoriteUpdate) {
      updateFavoriteButton();
    }
  }

  @Override
  public final synchronized void refresh() {
    CharSequence itemId = this.productItemId;
    showLoadingDialog(getString(R.string.productDataIsLoading));
    new ProductDetailsLoader(this, itemId).start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The activity is registered before super.onCreate runs.
    pushActivity(this);
    setRefreshEnabled(true);
    super.onCreate(savedInstanceState);
    this.currency = getCurrencyId();
    // try to free memory
    System.gc();
    this.bubbleManager = BubbleManager.getInstance();
    this.bubbleManager.setContext(this);
    // Must be read before setInShop(true) below; onPause restores this value.
    loggedIn2 = isInShop();

    // read the intent extras
    this.intentExtras = this.getIntent().getExtras();
    if (this.intentExtras != null) {
      // shop_id must be a decimal string; Integer.parseInt throws NumberFormatException on null or
      // any other text.
      this.shopId = Integer.parseInt(intentExtras.getString("shop_id"));
      this.productItemId = intentExtras.getString("id");
      this.searchByShopNumber = intentExtras.getBoolean("searchByShopNumberAndShopItemNumber");
      // The coupon extras are read only when addCouponCode is present; otherwise couponRequested
      // stays false and couponCode empty.
      if (intentExtras.containsKey("addCouponCode")) {
        this.couponRequested = intentExtras.getBoolean("addCouponCode");
        this.couponCode = intentExtras.getString("codeToAdd");
      }
      if (intentExtras.containsKey("shop_item_number")) {
        this.shopItemNumber = intentExtras.getCharSequence("shop_item_number");
      }
    }

    setInShop(true);

    // The menu timer and the bubble timer are created once here and restarted on every use.
    menuTimer = new ProductDetailsIdleTimer(this, 4500L, 4501L);
    bubbleTimer = new ProductDetailsTimer(this, 4000L, 4001L);
    menuClickListener = new ProductDetailsMenuListener(this);
    moreOptionsDialog = new MoreOptionsDialog(this, this.menuClickListener);

    // The layout must be set before any findViewById call below, or those calls return null.
    setContentView(R.layout.product_details_page);

    // Read once; setShopItem uses it for the tax display, and refresh does not read it again.
    this.marketplaceId = this.getCurrentMarketplace();
    // Until the product has loaded, the intent id stands in as the product id.
    this.productId = this.productItemId;

    this.attributeMap = new HashMap();
    this.inputValues = new HashMap();

    this.scrollContent = (MyScrollView) findViewById(R.id.scroll_content);
    scrollContent.setOnTouchListener(new ProductDetailsTouchListener(this));
    scrollContent.setUseExtendedTouchHandling(true);
    this.optionsWrapper = (LinearLayout) findViewById(R.id.product_options_wrapper);
    findViewById(R.id.input_fields_wrapper);
    final View addToCartButton = findViewById(R.id.button_add_to_cart);
    addToCartButton.setOnClickListener(this);

    informationHeader = (TextView) findViewById(R.id.information_header);

    new ArrayList();
    this.attributeValueLists = new ArrayList();
    this.additionalInformation = (LinearLayout) findViewById(R.id.additional_product_informations);
    // Collapsible headers carry their content view in the tag; changeInformationViewState and
    // makeChildViewVisible read it from there.
    informationHeader.setTag(additionalInformation);
    informationHeader.setOnClickListener(this);

    findViewById(R.id.image_wrapper);
    this.imageProgressBar = (ProgressBar) findViewById(R.id.image_progress_bar);
    pictureView1 = (ImageView) findViewById(R.id.product_picture1);
    pictureView2 = (ImageView) findViewById(R.id.product_picture2);
    this.imagePointsWrapper1 = (LinearLayout) findViewById(R.id.imagePointsWrapper);
    this.imagePointsWrapper2 = (LinearLayout) findViewById(R.id.imagePointsWrapper2);
    this.imagePointsWrapper3 = (LinearLayout) findViewById(R.id.imagePointsWrapper3);
    this.paypalDivider = (TextView) findViewById(R.id.paypalExpressDivider);
    this.paypalButtonContainer = (ViewGroup) findViewById(R.id.paypalExpressButtonContainer);
    this.favoriteListButton = (RelativeLayout) findViewById(R.id.buttonModifyFavoritelist);
    this.favoriteListButtonText = (TextView) findViewById(R.id.text_view_favorite_list_button);
    this.warrantyConditions = (TextView) findViewById(R.id.tv_warranty_conditions);
    this.cartMenuContainer = (RelativeLayout) findViewById(R.id.cartMenueContainer);
    continueShoppingButton = (Button) findViewById(R.id.btnContinueShopping);
    cartButton = (Button) findViewById(R.id.btnCart);
    paypalPopupContainer = (ViewGroup) findViewById(R.id.paypalExpressButtonPopupContainer);
    paypalPopupDivider = (TextView) findViewById(R.id.paypalExpressPopupDivider);

    // Both pictures start with the placeholder image and are capped at 90% of the screen width and
    // 400 px height.
    Bitmap defaultImage = BitmapFactory.decodeResource(this.getResources(),
        R.drawable.no_item_image);
    pictureView1.setImageBitmap(defaultImage);
    pictureView2.setImageBitmap(defaultImage);
    pictureView1.setMaxWidth((int) (screenWidth * .9));
    pictureView1.setMaxHeight(400);
    pictureView2.setMaxWidth((int) (screenWidth * .9));
    pictureView2.setMaxHeight(400);

    int w = defaultImage.getWidth();
    int h = defaultImage.getHeight();
    // Width-based scale: for a 360x240 placeholder on a 1080 wide screen, the scale is 3 and the
    // pictures are laid out at 1080x720; Math.min of the same value twice is just xScale.
    float xScale = screenWidth / w;
    float scale = Math.min(xScale, xScale);

    ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(w * scale), Math
        .round(h * scale));
    ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL, 0xffffffff);

    pictureView1.setLayoutParams(params);
    pictureView2.setLayoutParams(params);
    ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
    reviewCountText = (TextView) findViewById(R.id.anzahl_bewertungen);
    ratingWrapper = (ViewGroup) findViewById(R.id.ratingbar_wrapper);
    ratingWrapper.setOnClickListener(this);
    shopInformationWrapper = (ViewGroup) findViewById(R.id.shop_information_wrapper);
    badgeContainer = (ViewGroup) findViewById(R.id.badgeIndicatorContainer);

    productHeader = (TextView) findViewById(R.id.productHeader);
    findViewById(R.id.inputFieldHeader);
    productOptionsHeader = (TextView) findViewById(R.id.product_options_header);
    this.avButtonWrapper = (LinearLayout) findViewById(R.id.avButtonWrapper);
    audioButton = (ImageView) findViewById(R.id.image_view_audio_button);
    spinViewButton = (ImageView) findViewById(R.id.image_view_spin_view_button);
    videoViewButton = (ImageView) findViewById(R.id.image_view_video_view_button);
    this.buttonDividerOne = findViewById(R.id.button_divider_one);
    this.buttonDividerTwo = findViewById(R.id.button_divider_two);
    this.documentsChannel = (EmbeddedChannelPage) findViewById(R.id.product_documents_embeddedChannelPage);
    this.documentsHeader = (TextView) findViewById(R.id.product_documents_header);
    audioButton.setOnClickListener(this);
    spinViewButton.setOnClickListener(this);
    videoViewButton.setOnClickListener(this);

    descriptionHeader = (TextView) findViewById(R.id.product_description_header);
    descriptionHeader.setOnClickListener(this);
    productInformationWrapper = (ViewGroup) findViewById(R.id.productInformationWrapper);
    priceValue = (TextView) findViewById(R.id.price_value);
    priceLabel = (TextView) findViewById(R.id.price_label);
    basicPriceValue = (TextView) findViewById(R.id.basic_price_value);
    priceReducedWrapper = (RelativeLayout) findViewById(R.id.productPriceReducedWrapper);
    priceReducedValue = (TextView) findViewById(R.id.priceReduced_value);
    priceReducedLabel = (TextView) findViewById(R.id.priceReduced_label);
    shippingCostsText = (TextView) findViewById(R.id.shipping_costs);
    shippingLabel = (TextView) findViewById(R.id.shipping_label);
    shippingWrapper = (ViewGroup) findViewById(R.id.productShippingWrapper);
    availableWrapper = (ViewGroup) findViewById(R.id.productAvailableWrapper);
    findViewById(R.id.availability_text_view);
    availabilityValue = (TextView) findViewById(R.id.availability_value_text_view);
    vatIncludedText = (TextView) findViewById(R.id.vat_included);
    orderNumberLabel = (TextView) findViewById(R.id.order_number_label);
    orderNumberText = (TextView) findViewById(R.id.order_number_text);
    // The label keeps a reference to the order number text in its tag.
    orderNumberLabel.setTag(this.orderNumberText);
    propertiesWrapper = (LinearLayout) findViewById(R.id.productPropertiesWrapper);

    descriptionView = (WebView) findViewById(R.id.product_description);
    this.videoProgressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
    this.videoContainer = (ViewGroup) findViewById(R.id.videoContainer);
    videoHeader = (TextView) findViewById(R.id.videoHeader);
    this.videoContent = (RelativeLayout) findViewById(R.id.videoContent);
    this.videoView = (MyVideoView) findViewById(R.id.videoView);
    this.videoThumbnail = (ImageView) findViewById(R.id.videoThumbnail);

    // The overlay's dynamicItem layer is swapped for the video thumbnail in the THUMBNAIL state.
    this.videoOverlay = (LayerDrawable) getResources().getDrawable(R.drawable.video_play_overlay);
    videoHeader.setTag(this.videoContent);
    videoHeader.setOnClickListener(this);
    // The player reports prepared, completion and play/pause to this activity, which drives
    // setVideoState.
    videoView.setOnPreparedListener(this);
    videoView.setOnCompletionListener(this);
    videoView.setPlayPauseListener(this);
    this.videoContent.setOnClickListener(this);
    this.paypalButtonContainer.setOnClickListener(this);
    paypalPopupContainer.setOnClickListener(this);
    descriptionHeader.setTag(this.descriptionView);
    shopInformationText = (TextView) findViewById(R.id.shop_information);
    quantityField = (EditText) findViewById(R.id.quantity_textview);
    quantityMinusButton = (Button) findViewById(R.id.quantity_minus_button);
    quantityPlusButton = (Button) findViewById(R.id.quantity_plus_button);

    // Both quantity buttons hold the quantity field in their tag; adjustQuantity edits whichever
    // view the tag points to.
    quantityMinusButton.setTag(quantityField);
    quantityPlusButton.setTag(quantityField);
    quantityMinusButton.setOnClickListener(this);
    quantityPlusButton.setOnClickListener(this);

    asteriskFooter = (ViewGroup) findViewById(R.id.asteriskFooterContainer);
    asteriskFooterLabel = (TextView) findViewById(R.id.asteriskFooterLabel);

    // A single-shop build hides the shop information block. A trusted shop also shows a terms link
    // box with the footer HTML, a transparent background and a 10 px bottom margin, and clicks on
    // it open the terms dialog.
    if (isSingleShop()) {
      shopInformationWrapper.setVisibility(View.GONE);
      if (isTrustedShop()) {
        LinearLayout linkboxContainer = (LinearLayout) findViewById(R.id.cashpoint_terms_linkbox);
        linkboxContainer.setBackgroundResource(android.R.color.transparent);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linkboxContainer.getLayoutParams();
        layoutParams.bottomMargin = 10;
        linkboxContainer.setLayoutParams(layoutParams);
        TextView linkboxText = (TextView) linkboxContainer
            .findViewById(R.id.cashpoint_terms_text);
        linkboxText.setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
        linkboxContainer.setVisibility(View.VISIBLE);

        linkboxContainer.setOnClickListener(this);
      }
    }
    continueShoppingButton.setOnClickListener(this);
    paypalPopupContainer.setOnClickListener(this);
    cartButton.setOnClickListener(this);
    favoriteListButton.setOnClickListener(this);

    // afterTextChanged on this page clears a lone "0" entered as quantity.
    quantityField.addTextChangedListener(this);
    warrantyConditions.setOnClickListener(this);

    getBadgeLabel(badgeContainer, 65, 20);

    setBackTitle(getString(R.string.back));
  }

  private void updateImagePoints() {
    // A new gallery starts with pictureView1 in front, so the flip state is reset with it.
    pictureView2.setVisibility(View.GONE);
    // Setting the bar's own layout params again requests a new layout pass for it.
    imageProgressBar.setLayoutParams(imageProgressBar.getLayoutParams());
    firstImageVisible = true;

    // Builds one dot per image, spread over up to three rows (imagePointsWrapper1-3); the current
    // image's dot gets the light background.
    int imageCount = pageHolder.getCount();

    if (imageCount > 1) {
      TextView pointMarker;
      LinearLayout.LayoutParams layoutParams;
      imagePointsWrapper1.setVisibility(View.VISIBLE);
      int currentImagePoint = pageHolder.getCurrentIndex();
      LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Dot sizes in px: the first dot is 10 dp square, and gaps are 7 dp.
      final int activeDotWidth = Math.round(PriceUtils.dpToPx(10, TelberoActivity.densityDpi));
      final int gap = Math.round(PriceUtils.dpToPx(7, TelberoActivity.densityDpi));

      // Remove all points
      if (imagePointsWrapper1.getChildCount() > 0) {
        imagePointsWrapper1.removeAllViews();
      }
      boolean hasSecondLineBreak = false;
      boolean hasLineBreak = false;
      int width = 0;

      // Width tracking per dot: the first adds activeDotWidth + gap, each further one adds 3 gaps.
      // With a = activeDotWidth and g = gap, width after n dots is a + g + 3g(n-1), and the row
      // breaks once dpToPx(3g + width) exceeds the converted screen width minus 40 dp.
      for (int i = 0; i < imageCount; i++) {
        pointMarker = (TextView) inflater.inflate(R.layout.image_point, imagePointsWrapper1, false);
        if (i == currentImagePoint) {
          pointMarker.setBackgroundResource(R.drawable.rounded_corners_lightgray);
        } else {
          pointMarker.setBackgroundResource(R.drawable.rounded_corners_gray);
        }
        layoutParams = (LinearLayout.LayoutParams) pointMarker.getLayoutParams();
        if ((i == 0) && (imageCount > 1)) {
          layoutParams = new LinearLayout.LayoutParams(activeDotWidth, activeDotWidth); // round size
          layoutParams.setMargins(0, 0, gap, 0);
          width += activeDotWidth + gap;
        } else {
          layoutParams.setMargins(gap, 0, gap, 0);
          width += gap + gap + gap;
        }
        pointMarker.setLayoutParams(layoutParams);

        final int maxWidth = PriceUtils.dpToPx(screenWidth, TelberoActivity.densityDpi)
            - PriceUtils.dpToPx(40, TelberoActivity.densityDpi);
        int currentWidth = PriceUtils.dpToPx(gap + gap + gap + width, TelberoActivity.densityDpi);
        // First overflow: later dots go to the second row, whose width count restarts at 2 gaps.
        if (!hasLineBreak && (currentWidth > maxWidth)) {
          // start a new row and reset its width
          hasLineBreak = true;
          width = gap + gap;
          currentWidth = PriceUtils.dpToPx(width + gap + width, TelberoActivity.densityDpi);
        }
        // Overflowing again while already on the second row sends this dot and all later dots to
        // the third row.
        if (hasLineBreak && (currentWidth > maxWidth)) {
          hasSecondLineBreak = true;
        }

        if (!hasLineBreak) {
          imagePointsWrapper1.addView(pointMarker);
        }

        // check, if we have had to add a new row...
        if (hasLineBreak && !hasSecondLineBreak) {
          // fix the margin of the first item of the row
          if (width == (gap + gap)) {
            layoutParams.setMargins(0, 0, gap, 0);
            pointMarker.setLayoutParams(layoutParams);
          }
          imagePointsWrapper2.addView(pointMarker);
        }
        if (hasSecondLineBreak) {
          imagePointsWrapper3.addView(pointMarker);
        }
      }
    } else {
      // With one image or none, no dots are shown.
      imagePointsWrapper1.setVisibility(View.GONE);
    }
    if (imagePointsWrapper2.getChildCount() > 0) {
      imagePointsWrapper2.setVisibility(View.VISIBLE);
    }
    if (imagePointsWrapper3.getChildCount() > 0) {
      imagePointsWrapper3.setVisibility(View.VISIBLE);
    }
    // Swipe handling on the pictures is only wired when the gallery has images.
    if (pageHolder.getCount() > 0) {
      pictureView1.setOnTouchListener(this);
      pictureView2.setOnTouchListener(this);
    }
  }

  @Override
  public final void onRetry() {
    // Restyles the existing dots for the current index without rebuilding them; the active dot
    // becomes 10 dp and the others 7 dp.
    int active = this.pageHolder.getCurrentIndex();
    int total = this.pageHolder.getCount();

    int firstSize = Math.round(PriceUtils.dpToPx(10.0F, TelberoActivity.densityDpi));
    int itemSize = Math.round(PriceUtils.dpToPx(7.0F, TelberoActivity.densityDpi));
    Math.round(PriceUtils.dpToPx(5.0F, TelberoActivity.densityDpi));

    int childCount1 = imagePointsWrapper1.getChildCount();
    // The index is mapped to a row by child counts. With 8 dots in row one and 3 in row two, index
    // 9 is row two, child 1, and index 12 is row three, child 1.
    int firstTwoChildCount = childCount1 + imagePointsWrapper2.getChildCount();
    int x = 0;

    for (int i = 0; i < total; i++) {
      TextView item;
      // depending on the imagePoint number, fetch the Textview from the correct container
      if (i < childCount1) {
        item = (TextView) imagePointsWrapper1.getChildAt(i);
      } else if ((i > (childCount1 - 1)) && (i < firstTwoChildCount)) {
        item = (TextView) imagePointsWrapper2.getChildAt(i - childCount1);
        // x counts the dots of row two seen so far; x == 1 marks the first of them.
        x++;
      } else {
        item = (TextView) imagePointsWrapper3.getChildAt(i - firstTwoChildCount);
      }
      LinearLayout.LayoutParams layoutParams;
      if (i == active) {
        // set background and layout params
        item.setBackgroundResource(R.drawable.rounded_corners_lightgray);
        layoutParams = new LinearLayout.LayoutParams(firstSize, firstSize);
      } else {
        item.setBackgroundResource(R.drawable.rounded_corners_gray);
        layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
      }
      // Margin rules: the first dot gets a right margin only, the last dot a left margin only, the
      // first dot of row two a right margin only, and every other dot both.
      if ((i == 0) && (total > 1)) {
        layoutParams.setMargins(0, 0, itemSize, 0);
      } else if (i == (total - 1)) {
        layoutParams.setMargins(itemSize, 0, 0, 0);
      } else if (x == 1) {
        // first item of the second row, add only a margin to the right
        layoutParams.setMargins(0, 0, itemSize, 0);
      } else {
        layoutParams.setMargins(itemSize, 0, itemSize, 0);
      }
      item.setLayoutParams(layoutParams);
    }
  }

  public final void setVideoState(final VideoState state) {
    String switchMessage = "switchVideoState to: " + state;
    this.videoState = state;

    // Transitions: THUMBNAIL to LOADING on a click, LOADING to PLAY from onPrepared, PLAY back to
    // THUMBNAIL from onCompletion, onPause or a header tap, and any state to ERROR from onError.
    // NO_VIDEO and ERROR hide the whole section.
    switch (this.videoState) {
      case THUMBNAIL:
        // Leaving playback: the player is stopped and its URI cleared, so it is not holding a
        // stream while only the thumbnail is shown.
        if (this.videoView.isPlaying()) {
          this.videoView.stopPlayback();
        }
        this.videoView.setVideoURI(null);
        final ImageView thumbView = this.videoThumbnail;
        final Bitmap thumbnail = this.thumbnailBitmap;
        if ((thumbView != null) && (videoOverlay != null)) {
          Drawable thumbDrawable;
          // Without a thumbnail bitmap, the overlay's dynamic layer is filled with plain white.
          if (thumbnail != null) {
            thumbDrawable = new BitmapDrawable(getResources(), thumbnail);
          } else {
            thumbDrawable = getResources().getDrawable(R.color.white);
          }
          videoOverlay.setDrawableByLayerId(R.id.dynamicItem, thumbDrawable);
          thumbView.setImageDrawable(videoOverlay);
        }

        this.videoContainer.setVisibility(View.VISIBLE);
        this.videoView.setVisibility(View.GONE);
        this.videoThumbnail.setVisibility(View.VISIBLE);
        this.videoProgressBar.setVisibility(View.GONE);
        break;
      case LOADING:
        // The URI is only handed to the view here; preparation is reported through onPrepared,
        // registered in onCreate, which moves the state to PLAY.
        final Uri videoUrl = Uri.parse(this.productInfo.getString("video_url"));
        if (videoUrl != null) {
          this.videoView.setVideoURI(videoUrl);
          // A white background covers the video surface while it loads; PLAY removes it.
          this.videoView.setBackgroundColor(getResources().getColor(R.color.white));
          this.videoContainer.setVisibility(View.VISIBLE);
          this.videoView.setVisibility(View.VISIBLE);
          this.videoThumbnail.setVisibility(View.GONE);
          this.videoProgressBar.setVisibility(View.VISIBLE);
        } else {
          setVideoState(VideoState.ERROR);
        }
        break;
      case PLAY:
        this.videoView.start();
        this.videoView.requestFocus();
        // setBackground exists from Jelly Bean on; older releases use setBackgroundDrawable
        // instead.
        if (TelberoActivity.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
          this.videoView.setBackground(null);
        } else {
          this.videoView.setBackgroundDrawable(null);
        }
        this.videoContainer.setVisibility(View.VISIBLE);
        this.videoView.setVisibility(View.VISIBLE);
        this.videoThumbnail.setVisibility(View.GONE);
        this.videoProgressBar.setVisibility(View.GONE);
        break;
      case NO_VIDEO:
        // Only the container is hidden here; the views inside keep their current visibility.
        this.videoContainer.setVisibility(View.GONE);
        break;
      case ERROR:
        this.videoView.setVideoURI(null);
        this.videoContainer.setVisibility(View.GONE);
        this.videoView.setVisibility(View.GONE);
        this.videoThumbnail.setVisibility(View.GONE);
        this.videoProgressBar.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  /**
   * Shows the video thumbnail if the product info contains a video URL
   */
  public final void initVideoState() {
    if (this.productInfo != null) {
      // A whitespace-only video_url counts as no video.
      if (this.productInfo.hasKey("video_url")
          && (this.productInfo.getString("video_url").trim().length() > 0)) {
        setVideoState(VideoState.THUMBNAIL);
      } else {
        setVideoState(VideoState.NO_VIDEO);
      }
    } else {
      setVideoState(VideoState.NO_VIDEO);
    }
  }

  public void changeQuantity(View v) {
    // Any quantity change closes the cart menu first.
    if (this.isCartMenuVisible()) {
      this.toggleCartMenu();
    }
    switch (v.getId()) {
      case R.id.quantity_minus_button:
        adjustQuantity(v, false);
        break;
      case R.id.quantity_plus_button:
        adjustQuantity(v, true);
        break;
      default:
        break;
    }
  }

  /**
   * Increases or decreases the quantity shown in the view referenced by the button's tag; the
   * quantity never drops below 1
   */
  private static void adjustQuantity(View button, boolean increase) {
    TextView quantityView = (TextView) button.getTag();
    CharSequence text = quantityView.getText();
    // A null, empty or blank text resets the quantity to 1.
    if ((text != null ? text.toString().trim() : "").equals("")) {
      quantityView.setText("1");
    } else {
      // The text must be an integer here, or parseInt throws. For example, "3" minus gives 2, and
      // "1" minus gives 0, which is clamped to 1; plus has no upper limit.
      int quantity = Integer.parseInt(text.toString());
      if (increase) {
        quantity++;
      } else if (--quantity <= 0) {
        quantity = 1;
      }
      quantityView.setText("" + quantity);
    }
  }

  public void changeInformationViewState(View v) {
    View content = (View) v.getTag();
    // Collapsing or expanding the video block first pauses playback and returns the block to its
    // thumbnail.
    if (v.getId() == R.id.videoHeader) {
      if (videoView.isPlaying()) {
        videoView.pause();
      }
      setVideoState(VideoState.THUMBNAIL);
    }
    // Only the animation starts here, with its listener, and the arrow icon is swapped; this
    // method does not set the content's visibility itself.
    if (content.getVisibility() == View.VISIBLE) {
      Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
      animation.setAnimationListener(new HideViewAnimationListener(this, content));
      content.startAnimation(animation);
      ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.navigation_expand_white, 0);
    } else {
      Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
      animation.setAnimationListener(new AnimationFocusListener(this, content));
      content.startAnimation(animation);
      ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0,
          R.drawable.navigation_collapse_white, 0);
    }
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;
    // Managed dialogs: Android calls onCreateDialog once per id and onPrepareDialog before every
    // showing. 16 is the image zoom; 17 and 23 share one plain no-title dialog whose content
    // onPrepareDialog replaces; 24 is the error alert.
    switch (id) {
      case 16:
        this.variantDialog = new ImageZoomDialog(this);
        dialog = this.variantDialog;
        break;
      case 17:
      case 23:
        this.optionDialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        this.optionDialog.setContentView(R.layout.option_dialog);
        dialog = this.optionDialog;
        break;
      case 24:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.fehler_aufgetreten));
        builder.setMessage(getString(R.string.unknown_error));

        // The OK button's listener is bound to this page.
        builder.setPositiveButton("OK", new ProductDetailsFinishClickListener(this));
        dialog = builder.create();
        break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    boolean ret;
    // With the action bar, only the share menu is added and the rest comes from the superclass;
    // without it, the full menu is built here.
    if (isActionBarEnabled()) {
      inflater.inflate(R.menu.menu_actionbar_share, menu);
      ret = super.onCreateOptionsMenu(menu);
    } else {
      if (isLoggedIn()) {
        inflater.inflate(R.menu.menu_shop_registered, menu);
        inflater.inflate(R.menu.menu_settings, menu);
      } else {
        inflater.inflate(R.menu.menu_shop_unregistered, menu);
        // The login entry is removed from the menu for unregistered users.
        menu.removeItem(R.id.menuLogin);
      }
      inflater.inflate(R.menu.menu_shop_share_item, menu);
      if (!getResources().getBoolean(R.bool.singleShop)) {
        inflater.inflate(R.menu.menu_startpage_item, menu);
      }
      inflater.inflate(R.menu.menu_more_item, menu);
      // The favourite list entry stays only when the favourite list flag is exactly "1".
      if (!getHasFavouriteList().equals("1")) {
        menu.removeItem(R.id.menuFavoriteList);
      }
      ret = true;
    }
    return ret;
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    String title = "";

    switch (id) {
      case 16:
        // Opens the zoom at the picture currently shown, once an item and a gallery exist.
        if ((dialog != null) && (this.selectedItem != null) && (this.pageHolder != null)) {
          ((ImageZoomDialog) dialog).showImages(this.selectedItem, this.pageHolder.getCurrentIndex());
        }
        break;
      case 17:
        // Dialog 17 lists the values of the option at optionIndex as radio buttons in a group 90%
        // of the screen width wide; for example, 1080 px gives 972 px.
        String sTitle = ((ItemCollection) itemValuesView.options.get(optionIndex)).getString("name");
        dialog.setTitle(sTitle);
        dialog.setContentView(R.layout.delivery_country_list);
        int w = (int) (getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.90);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.deliveryCountryWrapper);
        ViewGroup.LayoutParams layoutParams = radioGroup.getLayoutParams();
        layoutParams.width = w;
        radioGroup.setLayoutParams(layoutParams);
        radioGroup.clearCheck();
        radioGroup.removeAllViews();
        float scale = getResources().getDisplayMetrics().density;

        ItemOptionValue variant;
        ArrayList variants = (ArrayList) itemValuesView.optionValues.get(optionIndex);
        for (int x = 0; x < variants.size(); x++) {
          // Each inflate adds one row to the group, so getChildAt(x) below is the radio button
          // just added for value x.
          View.inflate(getApplicationContext(), R.layout.delivery_country_list_item, radioGroup);
          variant = (ItemOptionValue) variants.get(x);
          String inputName = variant.getString("name");
          // The tag carries product id (1000), option id (1001), value id (1002) and formatted
          // surcharge (1003) to countryClickListener.
          SparseArray tag = new SparseArray();
          String idOption = variant.getString("shop_item_option_id");
          String idValue = variant.getString("id");
          String amount = PriceUtils.formatCents(variant.getString("additional_amount_display"),
              this.currency);
          tag.put(1000, this.productId.toString());
          tag.put(1001, idOption);
          tag.put(1002, variant.getString("id"));
          tag.put(1003, amount);
          RadioButton button = (RadioButton) radioGroup.getChildAt(x);
          // Button ids are 0 to n-1, local to this group.
          button.setId(x);
          button.setTag(tag);
          button.setText(inputName + "\n(+ " + amount + ")");
          button.setOnClickListener(this.countryClickListener);
          // 10 dp of extra left padding, rounded: density 2 gives 20 px and density 1.5 gives 15
          // px.
          button.setPadding(
              button.getPaddingLeft() + ((int) (10 * scale + 0.5f)), button.getPaddingTop(), button
                  .getPaddingRight(), button.getPaddingBottom());

          // The value currently chosen for this option starts checked.
          if (productVariants.getOption((String) tag.get(1001)).getName().equals(idValue)) {
            button.toggle();
          }
        }
        break;
      case 23:
        setupAttributeDialog(dialog);
        break;
      case 24:
        if (("").equals("")) {
          // The title is always the error string.
          title = this.getString(R.string.fehler_aufgetreten);
        }

        dialog.setTitle(title);

        String msg = this.errorMessage;
        // if we have no error message yet add the standard error message !
        if ((msg == null) || (msg.equals(""))) {
          msg = this.getString(R.string.unknown_error);
        }

        // A positive code is appended, e.g. code 7 adds "\n(Error Code: 7)".
        if (this.errorCode > 0) {
          msg = msg + "\n(Error Code: " + this.errorCode + ")";
        }

        ((AlertDialog) dialog).setMessage(msg);
        String log = "onPrepareDialog (ERRORS): " + title + "/" + msg;
        break;
      default:
        super.onPrepareDialog(id, dialog);
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean ret = true;
    switch (item.getItemId()) {
      // Item id 2 opens the shop terms; showOptionsMenu adds its terms entry under the same id 2.
      case 2:
        jumpToShopTerms(shopId);
        break;
      // Both share entries share the current product with shareItem.
      case R.id.menuShareActionBar: // no break here, both case statements have the same effect
      case R.id.menuShare:
        final ItemDetails currentItem = this.productVariants;
        this.priceValue.getText();
        shareItem(currentItem);
        break;
      default:
        ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }

  private void setupAttributeDialog(Dialog dialog) {
    if ((dialog != null) && (this.productVariants != null)) {
      // Attribute keys are 1-based, so attributeIndex 0 reads "attribute_1".
      dialog.setTitle(productVariants.getString("attribute_" + (this.attributeIndex + 1)));
      dialog.setContentView(R.layout.delivery_country_list);
      int w = (int) (this.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 0.90);
      RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.deliveryCountryWrapper);
      ViewGroup.LayoutParams params = radioGroup.getLayoutParams();
      params.width = w;

      radioGroup.setLayoutParams(params);
      radioGroup.clearCheck();
      radioGroup.removeAllViews();
      float scale = this.getResources().getDisplayMetrics().density;

      ArrayList stringValues = (ArrayList) this.attributeValueLists.get(attributeIndex);
      // Sorting in place also reorders the stored list for later calls.
      Collections.sort(stringValues);
      // The values of this attribute that still fit the other selections in attributeMap.
      ArrayList values = productVariants.findValuesMatching(
          "attribute_" + (this.attributeIndex + 1), this.attributeMap);
      RelativeLayout container = (RelativeLayout) optionsWrapper.getChildAt(attributeIndex);
      // The value currently displayed for this attribute decides which button starts checked.
      String oldValue = ((TextView) container.findViewById(R.id.attribute_value)).getText().toString();
      for (int x = 0; x < stringValues.size(); x++) {
        View.inflate(this.getApplicationContext(), R.layout.delivery_country_list_item, radioGroup);
        CharSequence value = (CharSequence) stringValues.get(x);

        HashMap tag = new HashMap();
        tag.put("attributeType", "attribute_" + (this.attributeIndex + 1));
        tag.put("attributeValue", value.toString());
        RadioButton button = (RadioButton) radioGroup.getChildAt(x);
        button.setId(x);
        // Values that do not fit the current selection are shown in red; when nothing fits at all,
        // every value stays white. For example, with sizes [L, M, S] and only M fitting, L and S
        // turn red.
        if (!values.contains(value) && (values.size() > 0)) {
          button.setTextColor(getResources().getColor(R.color.red));
        } else {
          button.setTextColor(getResources().getColor(R.color.white));
        }
        button.setTag(tag);
        button.setPadding(
            button.getPaddingLeft() + ((int) (10 * scale + 0.5f)), button.getPaddingTop(), button
                .getPaddingRight(), button.getPaddingBottom());
        button.setText(value + " ");
        button.setOnClickListener(this.attributeClickListener);

        if (oldValue.equals(value.toString())) {
          button.toggle();
        }
      }
    }
  }

  /**
   * Method, called from the threads that send the result back
   */
  final synchronized void onProductLoaded() {
    if (productVariants != null) {
      // check for returned errors
      if (productVariants.getString("error") != null && productVariants.getInt("error") != 0) {
        this.errorMessage = productVariants.getString("error_message");
        this.mMessageHandler.sendEmptyMessage(24);
      } else {
        // The product's own id replaces the intent id, and the rating is updated before any
        // variant is displayed.
        this.productId = this.productVariants.getId();
        this.updateRating();
        // A product with variants shows its first child; one without shows itself.
        if (productVariants.hasChildren()) {
          setShopItem(productVariants.getFirstChild());
        } else {
          setShopItem(productVariants);
        }
      }
    }
  }

  /***
   * Private helper method, updates the rating widget with values from the current store
   */
  final void updateRating() {
    if ((this.productVariants != null) && this.productVariants.hasKey("review_average_score")) {
      this.ratingWrapper.setTag(R.id.product, this.productVariants);
      // The score is halved for the star bar: a score of 7 shows 3.5 stars.
      float ratingValue = this.productVariants.getInt("review_average_score");
      ratingBar.setRating(ratingValue / 2);
      // The counts are also stored in RatingPage's static fields, with -1 for any missing key.
      RatingPage.ratingCount = this.productVariants.hasKey("review_score_count") ? this.productVariants
          .getInt("review_score_count") : -1;
      RatingPage.commentCount = this.productVariants.hasKey("review_count") ? this.productVariants
          .getInt("review_count") : -1;
      RatingPage.averageRating = this.productVariants.hasKey("review_average_score") ? this.productVariants
          .getInt("review_average_score") : -1;
      // With no scores, the count text is blank and the wrapper background becomes transparent.
      if (this.productVariants.getInt("review_score_count") == 0) {
        reviewCountText.setText("");
        ratingWrapper.setBackgroundColor(getResources().getColor(R.color.transparent));
      } else {
        reviewCountText.setText("(" + this.productVariants.getInt("review_score_count") + ")");
      }
    } else {
      // Without a score, the whole rating block is hidden.
      this.ratingWrapper.setVisibility(View.GONE);
    }
  }

  /***
   * Method gets all necessary prices and parses with the PriceUtils class to determine if there is
   * a reduced price
   */
  private static ReduceType determineReduceType(final ShopItem item) {
    ReduceType reduceType;
    // No item means no reduction.
    if (item == null) {
      reduceType = ReduceType.NO_REDUCE;
    } else {
      String uadNormal = null;
      // Each lookup that throws is treated as a missing value (null) before PriceUtils decides the
      // reduce type.
      try {
        uadNormal = item.getString("unit_amount_display");
      } catch (RuntimeException e) {
      }

      String uadOld = null;
      try {
        uadOld = item.getString("unit_amount_display_old");
      } catch (RuntimeException ex) {
      }

      String msrp = null;
      try {
        msrp = item.getString("msrp");
      } catch (RuntimeException ex) {
      }

      reduceType = PriceUtils.detectReduceType(uadNormal, uadOld, msrp);
    }

    return reduceType;
  }

  /**
   * Shows a favorite note bubble at the cart button of the action bar
   */
  public final boolean showFavoriteBubble(final int duration) {
    boolean ret = false;
    // The bubble appears only while counter 2 is below 2, no bubble with id 2 is showing and the
    // action bar is on; each showing increments the counter, so it appears at most twice while
    // that counter persists.
    if ((this.getCounter(2) < 2) && (this.bubbleManager.getBubble(2) == null)
        && isActionBarEnabled()) {
      final View cartMenuItem = this.findViewById(R.id.menuCartActionBar);
      // If the action bar's cart item has no view yet, nothing is shown and false is returned.
      if (null != cartMenuItem) {
        this.bubbleManager.showBubble(2, cartMenuItem, BubblePosition.UNDER,
            BubbleAlignment.LEFT_OR_TOP, this.getString(R.string.favorite_note),
            BubbleAnimation.EXPAND_FROM_PARENT, false, 0L, R.layout.bubble_body_under_overlapping);
        this.incrementCounter(2);

        this.bubbleTimer.start();
        ret = true;
      }
    }
    return ret;
  }

  private void updateFavoriteButton() {
    // The button shows only when the favourite list feature is on ("1") and both the favourite
    // list and the product id are known.
    if (getHasFavouriteList().equals("1")) {
      if (this.favouriteListResult != null && productId != null) {
        // A product already in the list gets the remove text, any other the add text.
        if (this.favouriteListResult.getShopItem(productId.toString()) != null) {
          setFavoriteButtonText(false);
        } else {
          setFavoriteButtonText(true);
        }
        this.favoriteListButton.setVisibility(View.VISIBLE);
      } else {
        this.favoriteListButton.setVisibility(View.GONE);
      }
    } else {
      this.favoriteListButton.setVisibility(View.GONE);
    }
  }

  private void setFavoriteButtonText(boolean addItem) {
    // The button text doubles as its state: onClick compares it with the add string to decide
    // between adding and removing.
    if (addItem) {
      this.favoriteListButtonText.setText(this.getResources().getString(R.string.favorite_add_list));
    } else {
      this.favoriteListButtonText.setText(this.getResources().getString(R.string.favorite_remove));
    }
  }

  /**
   * Private helper method, takes a {@link ShopItem} and initializes the GUI with item details
   *
   * @param itemDetails
   */
  private void setShopItem(final ShopItem itemDetails) {
    // Inputs from the previous variant are dropped.
    this.inputValues = new HashMap();

    // update website_id
    try {
      // A non-numeric shop_id is only printed; shopId then keeps its previous value.
      this.setShopId(itemDetails.getInt("shop_id"));
    } catch (NumberFormatException e) {
      e.getMessage();
      e.printStackTrace();
    }

    ShopItem selectedProduct = itemDetails;
    // current item does not match the initialProductId from the intent ?
    // fetch correct item from variants list. If an item ID was passed via Intent, the item to
    // display is extracted from this variants list
    if (this.searchByShopNumber
        && (!this.productItemId.toString().equals(selectedProduct.getString("shop_item_number")))) {
      String searchLog = "mInitialProductID --- " + this.productItemId;
      // Cleared before the search, so later variant switches are never redirected again.
      this.searchByShopNumber = false; // disable search for item again
      // try to find item by shop number
      selectedProduct = productVariants.findChildByNumber(this.productItemId.toString());
      // if the ID is not found, decode the URL-Encoded ID and try again
      if (selectedProduct == null) {
        try {
          selectedProduct = productVariants.findChildByNumber(URLDecoder.decode(
              this.productItemId.toString(), "UTF-8"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // if shopItemNumber was passed via extras, get shop item from productVariants
    if (null != selectedProduct && null != this.shopItemNumber
        && !selectedProduct.getString("shop_item_number").equals(this.shopItemNumber)) {
      selectedProduct = this.productVariants.findChildByNumber(this.shopItemNumber.toString());
      if (null == selectedProduct) {
        try {
          selectedProduct = productVariants.findChildByNumber(URLDecoder.decode(
              this.shopItemNumber.toString(), "UTF-8"));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      this.shopItemNumber = null; // clear this value, so the next product opens the expected item
                                  // again
    }

    if (selectedProduct == null) {
      // When no variant matches, only message 0 is sent and the page is not filled.
      this.mMessageHandler.sendEmptyMessage(0);
    } else {
      this.productId = selectedProduct.getId();
      this.selectedItem = selectedProduct;
      updateFavoriteButton();

      // The values view is created and added once; later calls only give it new data.
      if (itemValuesView == null) {
        itemValuesView = new ShopItemValuesView(this, true);
        optionsWrapper.removeAllViews();
        optionsWrapper.addView(itemValuesView);
      }
      itemValuesView.setData(productVariants, selectedItem, this,
          selectedItem.getString("shop_item_number"));

      // Options are shown when there are at least two variants, any options or any input fields.
      if (productVariants.hasChildren() && (productVariants.getChildCount() > 1)
          || productVariants.hasOptions() || productVariants.hasInputFields()) {
        optionsWrapper.setVisibility(View.VISIBLE);
        productOptionsHeader.setVisibility(View.VISIBLE);
      } else {
        optionsWrapper.setVisibility(View.GONE);
        productOptionsHeader.setVisibility(View.GONE);
      }
      // With exactly one variant, everything in optionsWrapper (the values view too) is replaced
      // by read-only rows: attribute names from the product and values from the variant. The last
      // row's third child is hidden.
      if (productVariants.hasChildren() && (productVariants.getChildCount() == 1)) {
        productOptionsHeader.setText(R.string.product_properties_header_text);
        productOptionsHeader.setVisibility(View.VISIBLE);
        optionsWrapper.removeAllViews();
        RelativeLayout container;

        TextView name, value;
        int numberOfAttributes = productVariants.countAttributes();
        String countLog = numberOfAttributes + " attributes were found";
        for (int i = 0; i < numberOfAttributes; i++) {
          View.inflate(this, R.layout.product_details_content, optionsWrapper);
          container = (RelativeLayout) optionsWrapper.getChildAt(i);
          name = (TextView) container.getChildAt(0);
          value = (TextView) container.getChildAt(1);
          name.setText(productVariants.getString("attribute_" + (i + 1)));
          value.setText(selectedProduct.getString("attribute_" + (i + 1)));
          if (i == (numberOfAttributes - 1)) {
            container.getChildAt(2).setVisibility(View.GONE);
          }
        }
        LinearLayout.LayoutParams labelParams = (LinearLayout.LayoutParams) this.informationHeader
            .getLayoutParams();
        labelParams.setMargins(0, 0, 0, 0);
        optionsWrapper.setBackgroundColor(getResources().getColor(R.color.white));
        optionsWrapper.setPadding(0, 0, 0, PriceUtils.dpToPx(5, TelberoActivity.densityDpi));
        labelParams = (LinearLayout.LayoutParams) optionsWrapper.getLayoutParams();
        labelParams.setMargins(0, 0, 0, 0);
        optionsWrapper.setVisibility(View.VISIBLE);
      }

      // get title for variant if available
      CharSequence productTitle = selectedProduct.getString("name");
      if ((productTitle == null) || (productTitle.length() == 0)) {
        productTitle = productVariants.getString("name");
      }

      String valueText;

      JsonFiller properties = selectedProduct.getProperties();
      if (properties.size() == 0) {
        properties = productVariants.getProperties();
      }

      String attributeItem = selectedProduct.getString("unit_amount_display");
      valueText = PriceUtils.formatCents(attributeItem, this.currency);
      // An empty formatted variant price falls back to the product's price.
      if (valueText.length() == 0) {
        attributeItem = productVariants.getString("unit_amount_display");
        valueText = PriceUtils.formatCents(attributeItem, this.currency);
      }
      priceValue.setText(valueText);

      // set reduced price
      ReduceType reduceType = determineReduceType(selectedProduct);
      // Same price rules as updateOptionPrices but without option surcharges. The emphasized price
      // gets size 22 and the other 15; without a reduction the main price is 22.
      if (reduceType != ReduceType.NO_REDUCE) {
        String oldText = "";
        valueText = "";
        // set prices according to reduceType (amount or msrp)
        if (reduceType == ReduceType.AMOUNT_REDUCE) {
          valueText = PriceUtils.formatCents(selectedProduct.getString("unit_amount_display"), this.currency);
          oldText = PriceUtils.formatCents(selectedProduct.getString("unit_amount_display_old"), this.currency);
          this.priceReducedLabel.setText(this.getResources().getString(R.string.product_offer));
          if (hasOldPriceLabel()) {
            this.priceLabel.setText(getShopOldPriceLabel());
          } else {
            this.priceLabel.setText(this.getResources().getString(
                R.string.product_price_old));
          }
        } else if (reduceType == ReduceType.MSRP_REDUCE) {
          valueText = PriceUtils.formatCents(selectedProduct.getString("unit_amount_display"), this.currency);
          oldText = PriceUtils.formatCents(selectedProduct.getString("msrp"), this.currency);
          this.priceReducedLabel.setText(this.getResources().getString(R.string.product_price));
          this.priceLabel
              .setText(this.getResources().getString(R.string.product_msrp));
        }
        // display new prices
        priceReducedValue.setText(valueText);
        priceValue.setText(oldText);
        priceValue.setText(priceValue.getText(), TextView.BufferType.SPANNABLE);
        ((Spannable) priceValue.getText()).setSpan(strikethroughSpan, 0, priceValue.getText()
            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceReducedValue.setTextSize(22);
        priceValue.setTextSize(15);
        this.priceReducedWrapper.setVisibility(View.VISIBLE);
      } else {
        // no special price
        priceLabel.setText(this.getResources().getString(R.string.product_price));
        this.priceReducedWrapper.setVisibility(View.GONE);
        priceReducedValue.setTextSize(15);
        priceValue.setTextSize(22);
      }
      // The sale badge is built from the variant's three price fields.
      if ((selectedProduct != null) && selectedProduct.isOnSale()) {
        String unitAmountDisplay = selectedProduct.getString("unit_amount_display");
        String unitAmountDisplayOld = selectedProduct.getString("unit_amount_display_old");
        String msrp = selectedProduct.getString("msrp");
        updateBadge(this.badgeContainer, unitAmountDisplay, unitAmountDisplayOld, msrp, true);
      } else {
        // container is disabled hide it
        this.badgeContainer.setVisibility(View.GONE);
      }

      // update shipping cost
      String shippingInfo = selectedProduct.getString("shipping_costs");

      // A blank variant value falls back to the product's shipping_costs, which may be null.
      if ((shippingInfo == null) || (shippingInfo.trim().length() == 0)) {
        shippingInfo = productVariants.getString("shipping_costs") != null ? productVariants
            .getString("shipping_costs") : null;
      }
      // Shipping is shown only for a non-null, non-blank value other than the literal "null".
      if ((shippingInfo != null)
          && ((shippingInfo == null) || !shippingInfo.equalsIgnoreCase("null"))
          && ((shippingInfo == null) || (shippingInfo.trim().length() != 0))) {
        this.shippingWrapper.setVisibility(View.VISIBLE);
        // The value must be an integer string here. Zero shows the free-shipping text centered in
        // green, with the label hidden; any other value is formatted as a price.
        if (Integer.parseInt(shippingInfo) == 0) {
          this.shippingCostsText.setText(this.getResources().getString(R.string.shipping_free));

          this.shippingLabel.setVisibility(View.GONE);

          RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) this.shippingCostsText
              .getLayoutParams();
          layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
          this.shippingCostsText.setLayoutParams(layout);
          this.shippingCostsText.setTextColor(Color.parseColor("#007700"));

        } else {
          shippingCostsText.setText(PriceUtils.formatCents(shippingInfo, this.currency));
        }
        // With custom shipping info, the label becomes a link and the wrapper's touch area is
        // enlarged; taps on the asterisk footer also reach loadShippingInfo through onClick.
        if (this.hasCustomShippingInfo()) {
          makeClickableLink(this.shippingLabel, this);

          // expand shippingwrapper touch area
          shippingWrapper.post(new TouchAreaExpander(shippingWrapper, 36));
          this.asteriskFooter.setOnClickListener(this);
        }
      } else {
        this.shippingWrapper.setVisibility(View.GONE);
      }
      // basic price
      // check if a basic price is stored at the variant information

      String basicPriceText = selectedProduct.getString("basic_price");

      if ((basicPriceText == null) || (basicPriceText.trim().length() == 0)) {
        basicPriceText = productVariants.getString("basic_price") != null ? productVariants
            .getString("basic_price") : "";
      }
      // Blank on both variant and product hides the basic price.
      if ((basicPriceText != null) && (basicPriceText.trim().length() != 0)) {
        this.basicPriceValue.setText(TelberoActivity.formatBasePrice((CharSequence) basicPriceText));
        this.basicPriceValue.setVisibility(View.VISIBLE);
      } else {
        this.basicPriceValue.setText("");
        this.basicPriceValue.setVisibility(View.GONE);
      }

      // check if prices are displayed gross or netto for current marketplace
      GenericResponse currentMarketplace = this.getMarket(this.marketplaceId.toString());
      // The VAT note shows only when show_amounts_with_tax is "1"; without a marketplace entry its
      // visibility is left unchanged.
      if (currentMarketplace != null) {
        String t = currentMarketplace.getString("show_amounts_with_tax");
        if ((t != null) && t.trim().equals("1")) {
          this.vatIncludedText.setVisibility(View.VISIBLE);
        } else {
          this.vatIncludedText.setVisibility(View.GONE);
        }
      }
      // A footer asterisk text takes the place of the VAT note.
      if (hasFooterAsteriskText()) {
        this.asteriskFooterLabel.setText(getFooterAsteriskText());
        this.asteriskFooter.setVisibility(View.VISIBLE);
        this.vatIncludedText.setVisibility(View.GONE);
      } else {
        this.asteriskFooter.setVisibility(View.GONE);
      }

      // update order number
      valueText = selectedProduct.getString("shop_item_number");
      if ((valueText == null) || (valueText.length() == 0)) {
        valueText = productVariants.getString("shop_item_number");
      }
      this.orderNumberText.setText(valueText);

      // update available text
      valueText = selectedProduct.getString("available_text");
      // Missing, empty or literal "null" availability text hides the row; other text is rendered
      // as HTML.
      if ((valueText != null) && !valueText.equals("") && !valueText.trim().equalsIgnoreCase("null")) {
        this.availabilityValue.setText(Html.fromHtml(valueText));
        this.availableWrapper.setVisibility(View.VISIBLE);
      } else {
        this.availableWrapper.setVisibility(View.GONE);
      }

      // Property rows are rebuilt for each variant. One literal property name is skipped.
      if (properties.size() > 0) {
        if (propertiesWrapper.getChildCount() > 0) {
          propertiesWrapper.removeAllViews();
        }
        for (Map.Entry entry : (Set<Map.Entry>) properties.getMap().entrySet()) {
          String name = (String) entry.getKey();
          String item = (String) entry.getValue();

          String logMessage = "Weitere property gefunden: " + name + " / " + item;

          if (!name.equals("Verf\u00fcgbarkeit")) {
            PropertyView propertyView = new PropertyView(this, true);
            propertiesWrapper.addView(propertyView);
            propertyView.setProperty(name, item);
            propertyView.bindViews();
          }
        }
        propertiesWrapper.setVisibility(View.VISIBLE);
        informationHeader.setVisibility(View.VISIBLE);
      } else {
        propertiesWrapper.setVisibility(View.GONE);
        informationHeader.setVisibility(View.GONE);
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) this.descriptionHeader
            .getLayoutParams();
        layout.topMargin = 15;
        descriptionHeader.setLayoutParams(layout);
      }

      // update description
      valueText = selectedProduct.getString("description");
      if ((valueText == null) || (valueText.length() == 0)) {
        valueText = productVariants.getString("description");
      }

      // The description is loaded as HTML in UTF-8 with a fixed base URL; a null description
      // leaves the previous content in place.
      if (valueText != null) {
        descriptionView.loadDataWithBaseURL("fake://fake.com", valueText.toString(),
            "text/html", "utf-8", null);
      }

      // update legal text
      valueText = selectedProduct.getString("legal_text");
      if ((valueText == null) || (valueText.length() == 0)) {
        valueText = productVariants.getString("legal_text");
      }

      shopInformationText.setText(valueText);

      // options available, update the prices
      if (productVariants.hasOptions()) {
        updateOptionPrices(true, false);
      }

      // title of product
      productHeader.setText(productTitle);
      int audioCount = 0;
      int spinCount = 0;
      int videoCount = 0;
      int count = 0;
      // The counters choose the dividers. videoCount ends as the number of media types present;
      // spinCount == 2 means audio and spin, audioCount == 2 means audio and video, count == 2
      // means spin and video. So audio with spin shows divider one, spin with video shows divider
      // two, and all three show both.
      final HashMap media = selectedProduct.getMediaIds();
      if (media != null) {
        // Each of the audio, spin, video and document keys must be present, because unboxing a
        // missing value throws.
        if (((Integer) media.get("audio")).intValue() > 0) {
          audioButton.setVisibility(View.VISIBLE);
          audioCount = 1;
          spinCount = 1;
          videoCount = 1;
        }
        if (((Integer) media.get("spin")).intValue() > 0) {
          spinViewButton.setVisibility(View.VISIBLE);
          count = 1;
          spinCount++;
          videoCount++;
        }
        if (((Integer) media.get("video")).intValue() > 0) {
          videoViewButton.setVisibility(View.VISIBLE);
          count += 1;
          audioCount += 1;
          videoCount += 1;
        }
        if (videoCount > 0) {
          avButtonWrapper.setVisibility(View.VISIBLE);
        }
        if ((spinCount == 2) || (audioCount == 2)) {
          buttonDividerOne.setVisibility(View.VISIBLE);
        }
        if (count == 2) {
          buttonDividerTwo.setVisibility(View.VISIBLE);
        }
        if (videoCount == 3) {
          buttonDividerOne.setVisibility(View.VISIBLE);
          buttonDividerTwo.setVisibility(View.VISIBLE);
        }
      }

      // load documents
      this.shopItemNumberCache = selectedProduct.getString("shop_item_number");

      // With documents, the embedded channel is fed the variant's documents HTML and loaded.
      if ((selectedProduct.getMediaIds() != null)
          && (((Integer) selectedProduct.getMediaIds().get("document")).intValue() > 0)) {
        this.documentsHeader.setVisibility(View.VISIBLE);
        // set extras for the embedded channel
        Intent extras = new Intent();
        extras.putExtra("set_use_action_bar", false);
        extras.putExtra("shop_page_content", selectedProduct.getString("documents_html"));
        extras.putExtra("hideActionBar", true);
        extras.putExtra("disable_support_zoom", false);

        documentsChannel.init(this, extras);
        documentsChannel.refresh();
      }

      // initialize the image loader
      this.imageProgressBar.setVisibility(View.VISIBLE);
      pictureView1.setImageResource(android.R.color.transparent);
      pictureView1.setVisibility(View.VISIBLE);
      pictureView2.setImageResource(android.R.color.transparent);
      pictureView2.setVisibility(View.GONE);

      // A new adapter per variant: the image width is a bucket chosen from the screen width, the
      // count comes from image_count (literal "null" or missing gives 0) and the URLs from
      // image_base_url.
      this.pageHolder = new GalleryImageAdapter(this);
      this.pageHolder.setImageWidth(PriceUtils.chooseWidthBucket(Math.round(screenWidth)));

      if ((selectedProduct.getString("image_count") != null)
          && !selectedProduct.getString("image_count").trim().equalsIgnoreCase("null")) {
        this.pageHolder.count = selectedProduct.getInt("image_count");
      } else {
        this.pageHolder.count = 0;
      }
      this.pageHolder.setUrlTemplate(selectedProduct.getString("image_base_url"));
      this.pageHolder.fillWithPlaceholders();
      this.updateImagePoints();
      // With images, ProductOptionsThread continues the loading. Without any, a single placeholder
      // is shown, the loading indicator is dismissed with message 4 (the same one
      // setProgressShown(false) sends) and message 63 is sent with 0.
      if (this.pageHolder.count > 0) {
        new ProductOptionsThread(this).start();
      } else { // no images
        this.pageHolder.count = 1;
        this.pageHolder.fillWithPlaceholders();
        this.handler.sendEmptyMessage(4);
        final Message m = new Message();
        m.what = 63;
        m.obj = Integer.valueOf(0);
        this.mMessageHandler.sendMessage(m);
      }
      productInformationWrapper.setVisibility(View.VISIBLE);
    }
  }

  private void openMediaChannel(final String mediaType) {
    // The media path is the shop number resource, the cached shop item number and the media type,
    // in that order.
    final String url = "http://api.storefront.example/media/"
        + getResources().getInteger(R.integer.shopNumber) + "/" + this.shopItemNumberCache + "/" + mediaType;
    Intent i = new Intent(this, ChannelPage.class);
    i.putExtra("start_url", url);
    i.putExtra("disable_support_zoom", false);
    // The action bar is hidden only before Honeycomb; result code 28 from this channel is
    // forwarded by onActivityResult.
    if (!TelberoActivity.isHoneycombOrLater())
      i.putExtra("hideActionBar", true);
    startActivityForResult(i, 0);
  }

  public void changeText(View v) {
    final String textHeader;
    final String tag;
    textHeader = ((TextView) v.findViewById(R.id.inputName)).getText().toString();
    // The view's tag is the key this input is stored under in inputValues.
    tag = (String) v.getTag();

    freeTextDialog = new Dialog(this);
    freeTextDialog.setContentView(R.layout.dialog_freetext);

    Window window = freeTextDialog.getWindow();
    window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT);

    Button cancelButton = (Button) freeTextDialog.findViewById(R.id.cancel_button);
    Button okButton = (Button) freeTextDialog.findViewById(R.id.ok_button);
    EditText freeTextField = (EditText) freeTextDialog.findViewById(R.id.freetext_textfield);
    ((TextView) freeTextDialog.findViewById(R.id.nameText)).setText(textHeader);
    // if an input value is already set, make sure it is prefilled...
    String oldText = (String) this.inputValues.get(tag);
    // A blank stored value is not prefilled; otherwise the cursor is placed at its end.
    if ((oldText != null) && (oldText.trim().length() > 0)) {
      freeTextField.setText(oldText);
      freeTextField.setSelection(oldText.length());
    }
    okButton.setOnClickListener(new ProductDetailsInputClickListener(this, freeTextField, tag));
    cancelButton.setOnClickListener(new ProductDetailsDismissClickListener(this));
    freeTextDialog.show();
    // Set after show() so the keyboard opens with the dialog.
    freeTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
  }

  public void showInfoText(final View btn) {
    final ResponseUpdater genericResponse = (ResponseUpdater) btn.getTag();
    if (genericResponse != null) {
      String title = genericResponse.getString("label");
      String text = genericResponse.getString("infotext");

      // A dialog opens only when both label and infotext exist. Dialog 25 has no case in
      // onCreateDialog here, so the superclass builds it.
      if ((title != null) && (text != null)) {
        this.contentTexts = new ContentTexts();
        this.contentTexts.setValue("text", text);
        this.contentTexts.setValue("title", title);
        this.showDialog(25);
      }
    }
  }

  public final void setProgressShown(final boolean show) {
    if (show) {
      showLoadingMessage();
    } else {
      // Hiding goes through the base handler with message 4.
      handler.sendEmptyMessage(4);
    }
  }

  @Override
  public void onClick(final View v) {
    // Central click dispatch for the views wired in onCreate and any other view that uses this
    // page as listener.
    switch (v.getId()) {
      case R.id.button_add_to_cart: // the add to cart button at the bottom of the site
        this.addToCart(v);
        break;
      case R.id.asteriskFooterContainer:
      case R.id.productShippingWrapper:
      case R.id.shipping_label:
        this.loadShippingInfo();
        break;
      case R.id.paypalExpressButtonContainer:
        doPaypalExpressCheckoutSingleItem(v);
        break;
      case R.id.quantity_minus_button: // fall through is ok!
      case R.id.quantity_plus_button:
        this.changeQuantity(v);
        break;
      case R.id.ratingbar_wrapper:
        this.openRating(v);
        break;
      case R.id.image_view_audio_button:
        this.openMediaChannel("audio");
        break;
      case R.id.image_view_spin_view_button:
        this.openMediaChannel("spin");
        break;
      case R.id.image_view_video_view_button:
        this.openMediaChannel("video");
        break;
      case R.id.buttonModifyFavoritelist:
        // The add branch is chosen when the text equals the add string; the remove branch looks up
        // the favourite entry id, and an empty id means nothing is sent.
        if (this.favoriteListButtonText.getText().equals(this.getResources().getString(R.string.favorite_add_list))) {
          this.showMessages(true, mMessageHandler, new CharSequence[] {productId});
        } else {
          final String iid = this.favouriteListResult.getFavouriteId(productId.toString());
          if (!iid.equals("")) {
            this.showMessages(false, mMessageHandler, new CharSequence[] {iid});
          }
        }
        break;
      case R.id.information_header:
      case R.id.videoHeader:
      case R.id.product_description_header:
        this.changeInformationViewState(v);
        break;
      case R.id.videoContent:
        // A tap on the thumbnail starts loading in place. While loading or playing, a tap returns
        // to the thumbnail and opens the video through jumpToVideo instead.
        switch (videoState) {
          case THUMBNAIL:
            setVideoState(VideoState.LOADING);
            break;
          case LOADING:
            reloadVideo();
            break;
          case PLAY:
            reloadVideo();
            break;
          default:
            break;
        }
        break;
      case R.id.editFieldContainer:
        changeText(v);
        break;
      case R.id.infoTextIcon:
        showInfoText(v);
        break;
      case R.id.btnContinueShopping:
        if (this.isCartMenuVisible()) {
          this.toggleCartMenu();
        }
        break;
      case R.id.btnCart:
        this.jumpToCart(v);
        // Leaving for the cart hides the menu at once, without the slide animation, and also
        // resets the animation flag and the timer.
        if (this.isCartMenuVisible()) {
          this.cartMenuContainer.setVisibility(View.GONE);
          this.animating = false;
          this.menuTimer.cancel();
        }
        break;
      case R.id.paypalExpressButtonPopupContainer:
        doPaypalExpressCheckout(v);
        if (this.isCartMenuVisible()) {
          this.cartMenuContainer.setVisibility(View.GONE);
          this.animating = false;
          this.menuTimer.cancel();
        }
        break;
      case R.id.cashpoint_terms_linkbox:
        this.showTermsDialog(v);
        break;
      default:
        break;
    }
    // Any click also closes the more-options dialog, unless the activity is finishing.
    if (!this.isFinishing()) {
      this.moreOptionsDialog.dismiss();
    }
  }

  @Override
  public final void showOptionsMenu() {
    // The options are rebuilt on every call, so they follow the current login state.
    moreOptionsDialog.clearOptions();
    if (isLoggedIn()) {
      moreOptionsDialog.addOption(getString(R.string.settings), R.id.menuSettings);
      moreOptionsDialog.addOption(getString(R.string.order_history), 9);
    } else {
      moreOptionsDialog.addOption(getString(R.string.settings), R.id.menuSettings);
      moreOptionsDialog.addOption(getString(R.string.login), R.id.menuLogin);
    }
    // check, if the Impressum link should be shown
    if (!this.getMarketProperty("id").equalsIgnoreCase("us")) {
      moreOptionsDialog.addOption(getString(R.string.impressum), 6);
    }
    moreOptionsDialog.addOption(getString(R.string.agb), 2);
    moreOptionsDialog.addOption(getString(R.string.common_privacy), 3);
    moreOptionsDialog.addOption(getString(R.string.version), 4);
    if (!isFinishing()) {
      this.showDialog(30);
    }
  }

  @Override
  protected void onDestroy() {
    if (this.pictureView1 != null) {
      this.pictureView1.setOnClickListener(null);
      this.pictureView1.setImageBitmap(null);
      this.pictureView2.setImageBitmap(null);
    }
    if (this.pageHolder != null) {
      LinkedList loadedImages = this.pageHolder.getItems();
      int numberOfImages = loadedImages.size();
      for (int i = 0; i < numberOfImages; i++) {
        Bitmap b = ((BitmapStateDrawable) loadedImages.get(i)).getBitmap();
        if (b != null) {
          String log = "recycling bitmap " + i;
          b.recycle();
        } else {
          Log.w("ProductDetailsPage", "onDestroy()/bitmap is null, can not recycle it.");
        }
      }
      this.pageHolder.clearItems();
    }
    // Playback is stopped only when a video section was set up.
    if (this.productInfo != null && this.videoState != VideoState.NO_VIDEO) {
      this.videoView.stopPlayback();
      this.videoView.setVideoURI(null);
    }
    if (bubbleManager != null) {
      bubbleManager.removeBubble(2);
    }
    this.optionDialog = null;
    this.variantDialog = null;
    System.gc();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Restores the in-shop flag captured before onCreate set it to true.
    if (this.loggedIn2 != this.isInShop()) {
      this.setInShop(this.loggedIn2);
    }
    // Video was playing in background, stop playback
    if (productInfo != null && videoState != VideoState.NO_VIDEO) {
      setVideoState(VideoState.THUMBNAIL);
    }
    if (this.isCartMenuVisible()) {
      this.cartMenuContainer.setVisibility(View.GONE);
      this.animating = false;
      this.menuTimer.cancel();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Result code 28 is only passed on to the superclass.
    if (resultCode == 28) {
      // forward termination up the activity chain
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      // Returning from request 23 reloads the product without the cache, provided the connection
      // service exists.
      if (requestCode == 23) {
        if (this.connectionService != null) {
          this.connectionService.skipNextCache();
          showLoadingDialog(getString(R.string.productDataIsLoading));
          new ProductDetailsLoaderThread(this).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Method, shows a View and hides it if it is already shown
   *
   * @param v - a View referencing another View in its tag property
   */
  public void makeChildViewVisible(View v) {
    View display = (View) v.getTag();
    // Only GONE counts as hidden; a VISIBLE or INVISIBLE target becomes GONE.
    if (display.getVisibility() == View.GONE) {
      display.setVisibility(View.VISIBLE);
    } else {
      display.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // Keeps the scroll view from taking over the gesture, so horizontal swipes on the pictures
    // reach the gesture detector.
    this.scrollContent.requestDisallowInterceptTouchEvent(true);

    if (this.isCartMenuVisible()) {
      this.toggleCartMenu();
    }
    return gestureDetector.onTouchEvent(event);
  }

  public final boolean isCartMenuVisible() {
    // False while the container is missing.
    return (this.cartMenuContainer != null) && (this.cartMenuContainer.getVisibility() == View.VISIBLE);
  }

  public final void toggleCartMenu() {
    // Calls during a running animation are ignored.
    if (!this.animating && (this.cartMenuContainer != null)) {
      boolean show = false;
      Animation menuAnimation;
      // Start animation to show container
      if (!this.isCartMenuVisible()) {
        // The container is made visible before the slide-in starts so the animation is drawn. On
        // hiding, it stays visible during the slide-out; this method does not hide it itself.
        show = true;
        menuTimer.start();
        menuAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_and_fade_in_top);
        this.cartMenuContainer.setVisibility(View.VISIBLE);
      } else { // HIDE
        show = false;
        menuAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_and_fade_out_top);
      }
      menuAnimation.setAnimationListener(new ProductDetailsAnimationListener(this, show));
      this.cartMenuContainer.startAnimation(menuAnimation);
    }
  }

  /**
   * Flips the visible product picture to switch to another image
   */
  public final void rotateImage(final float range, final float progress, final float factor, final float spacing) {
    // Flips only for galleries with more than one image, or before a gallery exists.
    if ((this.pageHolder == null) || (this.pageHolder.getCount() > 1)) {
      Log.w("PageHolder", "apply rotation...");
      ImageView referencedView;
      if (this.firstImageVisible) {
        referencedView = this.pictureView1;
      } else {
        referencedView = pictureView2;
      }
      final float centerX = referencedView.getWidth() / 2.0f;
      final float centerY = referencedView.getHeight() / 2.0f;

      // The front picture turns around its center in 250 ms. The swap listener gets the negated
      // progress, and the visible flag is toggled at once, so the next call animates the other
      // picture.
      final Flip3DAnimation rotation = new Flip3DAnimation(0, (progress), centerX, centerY, 0,
              360);
      rotation.setDuration(250);
      rotation.setInterpolator(new AccelerateInterpolator());
      rotation.setAnimationListener(new SwapAnimationListener(this, this.firstImageVisible,
          this.pictureView1, pictureView2, this.pageHolder, (progress * -1), 0));

      Log.w("PageHolder", "starting 1st animation...");
      referencedView.startAnimation(rotation);
      this.firstImageVisible = !this.firstImageVisible;
    }
  }

  public final void scrollVertically(final int duration, final int sign) {
    // sign is used as the pixel offset; -40 scrolls up 40 px.
    this.scrollContent.scrollBy(0, sign);
  }

  @Override
  public final void handleEvent(final ShopItem item) {
    // Switching variants redraws the whole page.
    this.setShopItem(item);
  }

  @Override
  public final void handleResponse(final SparseArray responseMap, final boolean isBgResponse) {
    // Option changes only require the prices to be recalculated.
    this.updateOptionPrices(true, false);
  }

  @Override
  public final void handleMessage(final String text, final String key, final String value) {
    if (this.inputValues == null)
      this.inputValues = new HashMap();
    // Empty text or a null value removes the key, and any other pair stores the value. For
    // example, ("abc", "k1", "v") stores k1 = v, and ("", "k1", "v") removes k1.
    if ((value == null) || text.equals("")) {
      this.inputValues.remove(key);
    }
    if (!text.equals("") && (value != null)) {
      this.inputValues.put(key, value);
    }
  }

  @Override
  public void beforeTextChanged(final CharSequence s, final int start, final int count,
      final int after) {
  }

  @Override
  public void onTextChanged(final CharSequence s, final int start, final int before,
      final int count) {
  }

  @Override
  public void afterTextChanged(final Editable s) { // Quantity was changed
    final String ing = s.toString().trim();
    // a quantity of a single 0 is cleared
    if ((ing.length() == 1) && ing.equals("0")) {
      s.clear();
    }
  }

  @Override
  public final void onUpdate() {
  }

  @Override
  public final void onReset() {
  }

  @Override
  public void onCompletion(final MediaPlayer mp) {
    // At the end of the video the section returns to its thumbnail.
    setVideoState(VideoState.THUMBNAIL);
  }

  @Override
  public void onPrepared(final MediaPlayer mp) {
    this.setVideoState(VideoState.PLAY);
  }

  @Override
  public boolean onError(final MediaPlayer mp, final int what, final int extra) {
    // Returning true marks the error as handled; under the MediaPlayer contract, false would also
    // trigger onCompletion.
    setVideoState(VideoState.ERROR);
    return true;
  }

  private void reloadVideo() {
    if (productInfo != null) {
      // The inline player is reset first, then the video opens through jumpToVideo with its
      // thumbnail.
      setVideoState(VideoState.THUMBNAIL);
      final String videoUrl = productInfo.getString("video_url");
      jumpToVideo(productInfo.getString("thumbnail_url"), videoUrl);
    }
  }

  public void doPaypalExpressCheckoutSingleItem(final View v) {
    // With items already in the cart, a confirmation dialog comes first; otherwise checkout starts
    // directly with just this item.
    if (TelberoActivity.cartItemCount > 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(R.string.note_items_in_cart);
      builder.setTitle(R.string.note);
      builder.setCancelable(false);
      builder.setNegativeButton(R.string.Cancel, new ProductDetailsNoOpClickListener(
          this));
      builder.setPositiveButton(this.getResources().getString(R.string.OK_text),
          new ProductDetailsDialogClickListener(this));
      AlertDialog dialog = builder.create();
      dialog.show();
    } else {
      this.startPaypalCheckout(false, this.buildCartItems());
    }
  }

  final ArrayList buildCartItems() {
    final ArrayList queue = new ArrayList();
    Map item = new HashMap();
    // The quantity is taken from the field as typed, and "1" when it is empty.
    item.put("quantity",
        "" + String.valueOf(((this.quantityField.getText() == null)
            || (quantityField.getText().length() <= 0) ? "1" : quantityField
            .getText())));
    item.put("shop_id", "" + shopId);
    // The id of the variant shown, set by setShopItem.
    item.put("shop_item_id", productId);
    if ((productVariants != null) && productVariants.hasOptions()) {
      Set opt = productVariants.getOptionIds();
      final ArrayList optionsList = new ArrayList();
      // Options are sent as the ids of their chosen values, in the iteration order of the option
      // id set; an option without a choice contributes an empty string.
      for (String o : (Set<String>) opt) {
        optionsList.add(productVariants.getOption(o).getName());
      }
      item.put("options", optionsList);
    }
    if ((productVariants != null) && productVariants.hasInputFields()
        && (this.inputValues != null) && (this.inputValues.keySet() != null)) {
      // Inputs are sent only for products with input fields, as the values of inputValues without
      // their keys.
      item.put("inputs", new ArrayList(this.inputValues.values()));
    }
    queue.add(item);
    return queue;
  }

  @Override
  public final void clearImage(final ImageView v) {
    // Only stores the passed view in pictureView3.
    this.pictureView3 = v;
  }
}
