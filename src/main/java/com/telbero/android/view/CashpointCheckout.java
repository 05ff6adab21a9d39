/*
 * Runs the checkout screen: onCreate finds the views and, for a logged-in user, wires the shipping
 * address, shipping method, payment method and invoice address boxes; otherwise it shows a login
 * button instead. Reloads start background threads built with this activity (CheckoutInitThread,
 * CountryLoadThread, CashpointDefaultSpiThread, CheckoutFinishThread). updateCheckout renders the
 * stored orderResponse into cart rows, the shipping box, totals and the tax, legal and info texts.
 * Child pages are opened with fixed request codes, and onActivityResult maps their result codes
 * back to a reload. Dialogs are built and refilled by integer id, and trackOrders reports finished
 * orders to analytics.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Transaction;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.CheckoutData;
import com.telbero.android.model.LazyFields;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserAddressBundle;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.view.dialog.CountryListDialog;
import com.telbero.android.view.dialog.ProductFeaturesDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashpointCheckout extends TelberoActivity implements View.OnClickListener, RefreshCallback
{
    /**
     * Raw list whose elements selectShippingAddress casts to ShippingAddress, so only
     * ShippingAddress objects may be stored here.
     */
    public ArrayList items = new ArrayList();
    private RelativeLayout shippingMethodBox;
    RelativeLayout paymentMethodBox;
    RelativeLayout invoiceAddressBox;
    /**
     * Set to true in updateCheckout when the shop uses "complex" shipping but the response has no
     * cart item for the current shop id, and back to false once one is found.
     */
    protected boolean shippingMethodMissing = false;
    /**
     * Starts true. It is cleared for logged-out users and when a shipping method is missing, and
     * set again before every reload triggered from onActivityResult.
     */
    protected boolean refreshNeeded = true;
    LinearLayout rootLayout;
    private LinearLayout cartWrapper;
    private OrderSummary selectedProduct = null;
    /**
     * These three flags and the buffer are filled by updateCheckout when the response carries a
     * nonzero "error"; the buffer then holds only the latest error_message.
     */
    protected boolean hasError = false;
    protected boolean showErrorMessage = false;
    protected StringBuffer errorBuffer = new StringBuffer();
    protected View.OnClickListener clickListener =  new ErrorDialogClickListener(this);
    protected ImageLoader activityHelper;
    public View.OnClickListener secondaryClickListener = new CountryClickListener(this);
    String pendingValue = null;
    int countryId = 0;
    /**
     * Checkout response rendered by updateCheckout. A null value there shows a refresh error, but
     * updateTotalsVisibility dereferences it directly, so it must be set before that method runs.
     */
    ShoppingCart orderResponse = null;
    CashpointCartAdapter cartAdapter = null;
    UserAddress auxData = null;
    /**
     * Selected payment data read by makeOrder, which dereferences it without a check, so it must
     * be set before the checkout button is used.
     */
    UserPaymentMethod checkoutSession = null;
    UserAddress auxBundle = null;
    protected CountryListDialog countryDialog;
    protected LinearLayout makeOrderButton;
    protected Button checkoutButton;
    
    RelativeLayout totalLayout = null;
    private TextView totalPriceView = null;
    private TextView totalBeforeTaxLabel = null;
    private TextView totalBeforeTaxView = null;
    TextView taxesView = null;
    protected HashMap cache = null;
    
    CharSequence currencySymbol;
    private CharSequence currencyCode;
    private ViewGroup addressContainer;
    AddressView addressView;
    private ViewGroup shippingMethodContainer;
    private ShippingView shippingView;
    private ViewGroup paymentMethodContainer;
    PaymentView paymentView;
    private ViewGroup invoiceAddressContainer;
    AddressView invoiceAddressView;
    private TextView legalTextView;
    EditText couponField;
    private TextView wishDateView;
    private TextView additionalInfoView;
    LazyFields termsData;
    Intent launchIntent;
    UserAddressBundle pendingData;

    Handler handler = new CashpointCheckoutHandler(this);
    
    /**
     * Captured once when the activity is built. The three fields below start as that day and serve
     * as the date picker's initial values. monthOfYear is zero-based, like Calendar.MONTH.
     */
    private Calendar calendar = Calendar.getInstance();
    int dayOfMonth = calendar.get(Calendar.DATE);
    int monthOfYear = calendar.get(Calendar.MONTH);
    int year = calendar.get(Calendar.YEAR);

    // Sends an e-commerce transaction for every shop order of the response
    void trackOrders(JSONObject response)
    {
    	// Any exception, including a missing key (org.json getters throw JSONException), ends
    	// tracking at that point; orders already sent stay sent.
    	try
    	{
    		if(isGoogleAnalyticsEnabled())
    		{
    			// The page view is sent once per call, before any transaction.
    			EasyTracker.getTracker().sendView("/madeOrder");
    		}
    		else
    		{
    			getClass().getSimpleName();
    		}

    		// Each array element wraps its order in a "ShopOrder" object, read below.
    		JSONArray shopOrders = response.getJSONArray("shop_orders");

    		if(shopOrders != null)
    		{
    			for(int i = 0; i < shopOrders.length(); i++)
    			{
    				JSONObject shopOrder = shopOrders.getJSONObject(i).getJSONObject("ShopOrder");
    				String amountItems = shopOrder.getString("amount_items");
    				String amountShipping = shopOrder.getString("amount_shipping");
    				String orderNumber = shopOrder.getString("order_number");

    				// A missing shipping amount is treated as zero, so an order without shipping
    				// is still tracked.
    				if(amountShipping == null)
    				{
    					amountShipping = "0";
    				}

    				if(amountItems != null && orderNumber != null)
    				{
    					// The amount strings must hold whole numbers, or Long.parseLong throws
    					// and the outer catch stops tracking the rest of the orders. The cent
    					// value is converted to micros in long arithmetic, so "25" becomes 250000.
    					long itemsAmount = Long.parseLong(amountItems) * 10000L;
    					long shippingAmount = Long.parseLong(amountShipping) * 10000L;
    					// The order number identifies the transaction and the item amount in
    					// micros is its total; shipping is attached separately.
    					Transaction transaction = new Transaction.Builder(orderNumber, itemsAmount)
    							.setShippingCostInMicros(shippingAmount)
    							.build();

    					if(isGoogleAnalyticsEnabled())
    					{
    						EasyTracker.getTracker().trackTransaction(transaction);
    						String trackingLog = "perform e-commerce-tracking with ShopOrdersGroup: " + orderNumber +
    								" and amount: " + itemsAmount;
    					}
    					else
    					{
    						getClass().getSimpleName();
    					}
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		// Logs only the exception message, so the failing order is not identified in the log.
    		Log.e("CashpointCheckout", e.getMessage());
    	}
    }

    /**
     * Looks up the address at this index in items and sends its id as the "shipping_address_id"
     * parameter, e.g. an address with id 42 gives "42". The loading message is shown before the
     * thread starts so it is visible while the request runs.
     */
    void selectShippingAddress(int position)
    {
    	AttributeMap params = new AttributeMap();
    	params.setValue("shipping_address_id", "" + ((ShippingAddress) this.items.get(position)).getId());
    	showLoadingMessage();
    	new CashpointDefaultSpiThread(this, params).start();
    }

    /**
     * Totals and taxes show only for a multi-shop cart whose item count is not 1. A multi-shop
     * cart with 2 items shows them; one with 1 item, or any single-shop cart, hides them. The root
     * layout is made visible in both cases.
     */
    void updateTotalsVisibility()
    {
    	if(!isSingleShop() && orderResponse.getCartItemsById().size() != 1)
    	{
    		this.totalLayout.setVisibility(View.VISIBLE);
    		this.taxesView.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		this.totalLayout.setVisibility(View.GONE);
    		this.taxesView.setVisibility(View.GONE);
    	}
    	this.rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	pushActivity(this);
    	super.setRefreshEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cashpoint_checkout);
      
        
        // Clicks on the terms link box go to onClick, which opens the terms dialog.
        findViewById(R.id.cashpoint_terms_linkbox).setOnClickListener(this);
        this.currencySymbol = getCurrencyId();
        this.cache = new HashMap();
        // currencyCode is compared with "US" and "USD" in updateCheckout to choose between
        // gross/net totals and a single total.
        this.currencyCode = getCurrentMarketplace();
        super.setInShop(false);
        
        // root layout
        this.rootLayout = (LinearLayout) findViewById(R.id.cashpoint_checkout_rootlayout2);
        
        // cart wrapper
    	cartWrapper = (LinearLayout) findViewById(R.id.cashpoint_checkout_cart_wrapper);
  
    	// total
    	this.totalPriceView           = (TextView) findViewById(R.id.totalPriceValue);
    	this.totalBeforeTaxLabel      = (TextView) findViewById(R.id.totalPriceBeforeTaxLable);
    	this.totalBeforeTaxView       = (TextView) findViewById(R.id.totalPriceBeforeTaxValue);
    	this.totalLayout              = (RelativeLayout) findViewById(R.id.totalLayout);    	
    	taxesView = (TextView) findViewById(R.id.taxesText);
    	
    	// additional info and legal text
    	additionalInfoView = (TextView) findViewById(R.id.additionalInfoText);
    	legalTextView = (TextView) findViewById(R.id.cashpoint_terms_text);
    	
    	// coupon code field
    	couponField = (EditText) findViewById(R.id.couponValue);
    	
    	// wish date extras
    	wishDateView = (TextView) findViewById(R.id.wishDateValue);
    	wishDateView.setOnClickListener(this);
    	
    	// Must run after wishDateView is found, because it writes that view's hint.
    	initPreferences();
    	ImageView termsImage = (ImageView) findViewById(R.id.terms_linkbox_image_view);
    	termsImage.setVisibility(View.VISIBLE);
    	TextView termsText = (TextView) findViewById(R.id.cashpoint_terms_text);
    	termsText.setGravity(Gravity.LEFT);
    	
    	this.makeOrderButton = (LinearLayout) findViewById(R.id.cashpoint_make_order_button);
    	this.checkoutButton = (Button) findViewById(R.id.CheckoutButton);
    	
    	// content views
        this.addressView       = new AddressView(this);
        this.shippingView       = new ShippingView(this, false, false);
        this.paymentView       = new PaymentView(this, false, false);
        this.invoiceAddressView = new AddressView(this);
       
    	// address ui
    	if(super.loggedIn)
    	{
	        findViewById(R.id.settingsBoxLieferadresse).setOnClickListener(this);
	        this.addressContainer = (ViewGroup) findViewById(R.id.settingsBoxLieferadresseText);
	        this.addressContainer.addView(this.addressView);
	        
	        // shipping method ui
	        this.shippingMethodBox = (RelativeLayout) findViewById(R.id.settingsBoxVersandarten);
	        this.shippingMethodBox.setOnClickListener(this);
	        
	        // payment method ui
	        this.paymentMethodBox = (RelativeLayout) findViewById(R.id.settingsBoxZahlungsarten);
	        this.paymentMethodBox.setOnClickListener(this);
	        
	        // invoice address ui
	        this.invoiceAddressBox = (RelativeLayout) findViewById(R.id.settingsBoxRechnungsadresse);
	        this.invoiceAddressBox.setOnClickListener(this);
	        
	        this.shippingMethodContainer = (ViewGroup) findViewById(R.id.settingsBoxVersandartText);
	        this.shippingMethodContainer.addView(this.shippingView);
	        
	        this.paymentMethodContainer = (ViewGroup) findViewById(R.id.settingsBoxZahlungsartText);
	        this.paymentMethodContainer.addView(this.paymentView);
	        
	        this.invoiceAddressContainer = (ViewGroup) findViewById(R.id.settingsBoxRechnungsadresseText);
	        this.invoiceAddressContainer.addView(this.invoiceAddressView);
    	}
    	else
    	{
    		this.makeOrderButton.setVisibility(View.GONE);
    		this.refreshNeeded = false;
    		
    		findViewById(R.id.addresses).setVisibility(View.GONE);
    		findViewById(R.id.login_button_wrapper).setVisibility(View.VISIBLE);
    		((Button) findViewById(R.id.login_button)).setOnClickListener(new LoginClickListener(this));
    	}
    	
    	// A single trusted shop shows its own footer terms, rendered from HTML, in a transparent
    	// box with a bottom margin, and taps go to onClick.
    	if(super.isSingleShop() && super.isTrustedShop())
    	{
    		LinearLayout termsbox = (LinearLayout) findViewById(R.id.terms_linkbox);
    	    LinearLayout.LayoutParams termsboxParams =  
    	    	                (LinearLayout.LayoutParams) termsbox.getLayoutParams();

    	    // The margin is 10 dp converted to pixels for the screen density.
    	    int px30 = PriceUtils.dpToPx(10, TelberoActivity.densityDpi);
    	    termsboxParams.bottomMargin = px30;
    	    termsbox.setLayoutParams(termsboxParams);
    	    
    		TextView cpTermsText = (TextView) termsbox.findViewById(R.id.cashpoint_terms_text);
    		cpTermsText.setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
    		termsbox.setBackgroundResource(android.R.color.transparent);
    		termsbox.setVisibility(View.VISIBLE);
    		termsbox.setOnClickListener(this);
    	}
    	
    	if (super.isActionBarEnabled()) 
        {
	        super.setBackTitleFromView(R.id.cashpoint_header);	    
	        super.setBackTitle(getResources()
	        		                       .getString(R.string.back));
        }
    } 	


    /**
     * Builds the wish-date hint as day, month name and year, padding days 1 to 9 with a zero (5
     * becomes "05", 12 stays "12"). The month name is chosen by the zero-based month index from
     * string resources.
     */
    final void initPreferences()
    {
    	String dayText = "";
    	String monthName = "";

    	if(dayOfMonth > 0 && dayOfMonth < 10)
    	{
    		dayText = "0" + dayOfMonth;
    	}
    	else
    	{
    		dayText = "" + dayOfMonth;
    	}

    	switch(monthOfYear)
    	{
    		case Calendar.JANUARY: monthName = getResources().getString(R.string.january); break;
    		case Calendar.FEBRUARY: monthName = getResources().getString(R.string.february); break;
    		case Calendar.MARCH: monthName = getResources().getString(R.string.march); break;
    		case Calendar.APRIL: monthName = getResources().getString(R.string.april); break;
    		case Calendar.MAY: monthName = getResources().getString(R.string.may); break;
    		case Calendar.JUNE: monthName = getResources().getString(R.string.june); break;
    		case Calendar.JULY: monthName = getResources().getString(R.string.july); break;
    		case Calendar.AUGUST: monthName = getResources().getString(R.string.august); break;
    		case Calendar.SEPTEMBER: monthName = getResources().getString(R.string.september); break;
    		case Calendar.OCTOBER: monthName = getResources().getString(R.string.october); break;
    		case Calendar.NOVEMBER: monthName = getResources().getString(R.string.november); break;
    		case Calendar.DECEMBER: monthName = getResources().getString(R.string.december); break;
    	}

        // calendar keeps the moment the activity was built, so "today" means that day. On first
        // call the fields equal these values, because Calendar.DATE and DAY_OF_MONTH are the same
        // field, and the hint gets the today suffix.
        final int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    	final int currentMonth = calendar.get(Calendar.MONTH);
    	final int currentYear = calendar.get(Calendar.YEAR);

    	if(dayOfMonth == currentDayOfMonth 
    	        && monthOfYear == currentMonth 
    	        && year == currentYear)
    	{
    		wishDateView.setHint(dayText + ". " + 
    				              monthName+ " " + 
    				              year +  " (" + 
    				              getResources().getString(R.string.today) + ")");
    	}
    	else
    	{
    		wishDateView.setHint(dayText + ". " + monthName + " " + year);
    	}
    }
    
    /**
     * Passed to the date picker created for dialog id 87.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = 
    													new DatePickerListener(this);
    
    public final void updateCheckout()
    {
    	// first init the checkout cart
    	if(orderResponse != null)
    	{
    		// The cart rows are rebuilt on each call. Clearing first stops rows from doubling on
    		// refresh and makes child i below the row just added.
    		this.cartWrapper.removeAllViews();

    		// An error does not stop rendering: the flags are set and the rest of the cart is
    		// still drawn.
    		if(orderResponse.hasKey("error") && orderResponse.getInt("error") != 0)
    		{
    			hasError = true;
    			showErrorMessage = true;

    			if(errorBuffer.length() > 0)
    			{
    				errorBuffer.delete(0, errorBuffer.length());
    			}

    			String errorMessage = orderResponse.getString("error_message");
    			errorBuffer.append(errorMessage);

    			String errorLog = "errorStrungBuffer 1: " +
    			errorBuffer.toString();
    		}

    		// One row per cart item comes from the adapter. A row added without layout params gets
    		// LinearLayout defaults, so the cast below holds.
    		for(int i = 0; i < orderResponse.getCartItemsById().size(); i++)
    		{
    			this.cartWrapper.addView(this.cartAdapter.getView(i, null, null));    			
    			
    			View view = this.cartWrapper.getChildAt(i);
    			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
    	    	
    	    	// Each row gets 10 dp top and bottom margins.
    	    	int px = PriceUtils.dpToPx(10, TelberoActivity.densityDpi);
    	    	params.setMargins(0,  px,  0,  px);
    			view.setLayoutParams(params);
    		}
    		
    		// Only a single-shop, non-empty cart can show the shipping method box. Then the first
    		// item's "shipping_service_type" decides, after trimming and ignoring case (" Complex
    		// " matches "complex"). "simple" hides the box, and any other value leaves its
    		// visibility unchanged.
    		if(!isSingleShop() || (orderResponse.getCartItemsById().size() <= 0))
    		{
    			shippingMethodBox.setVisibility(View.GONE);
    		}
    		else
    		{
    			CheckoutData item = (CheckoutData) 
    										orderResponse.getCartItemsById().get(0);    			
    			
    			if(item != null && item.getString("shipping_service_type") != null)
    			{
    				String shippingServiceType = item.getString("shipping_service_type");
    				
		    		if(shippingServiceType == null)
		    		{
		    			shippingMethodBox.setVisibility(View.GONE);
		    		}
		    		else if(shippingServiceType.trim().
		    								equalsIgnoreCase("complex"))
		    		{
		    			shippingMethodBox.setVisibility(View.VISIBLE);
		    			
		    			// The shipping choice is looked up by the current shop id as a string. If
		    			// found, it is bound with a forward icon; if not, the box shows a pulsing
		    			// exclamation icon and the shipping method is marked missing.
		    			AttributeMap cartItem = orderResponse.getCartItem(String.valueOf(super.getShopId()));
		    			ImageView imageView = (ImageView) findViewById(R.id.more4);

		    			if(cartItem != null)
		    			{
		    				Animation pulsieren = AnimationUtils.loadAnimation(this, R.anim.pulsieren_aus);
		    			    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.navigation_forward));
		    			    imageView.startAnimation(pulsieren);

			    			this.shippingMethodMissing = false;
			    			this.shippingView.setShippingMethod(cartItem);
				    		this.shippingView.bindData();
				    		this.shippingMethodBox.setClickable(true);
		    			}
		    			else
		    			{
		    				this.refreshNeeded = false;
		    				this.shippingMethodMissing = true;
		    				
		    				Animation pulsieren = AnimationUtils.loadAnimation(this, R.anim.pulsieren);
		    			    imageView.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_exclamation_small_2x));
		    			    imageView.startAnimation(pulsieren);		    			    
	
				    		this.shippingView.inflateLayout();
				    		this.shippingMethodBox.setClickable(true);
		    			}
       		} 
		    		else if(shippingServiceType.trim().equalsIgnoreCase("simple"))
		    		{
		    			shippingMethodBox.setVisibility(View.GONE);
		    		}
    			}
    		
    		}
    		
    		int px10 = PriceUtils.dpToPx(10, TelberoActivity.densityDpi);
    		this.cartWrapper.setPadding(px10, 0, px10, px10);
    		
    		// A missing total becomes "0", but this value is shown only outside the US branch.
    		String amount_total = orderResponse.getString("amount_complete");

    		if(amount_total == null)
    		{
    			amount_total = "0";
    		}
    		
    		// For a "US" or "USD" marketplace, the gross total and the net total are both shown
    		// from their own keys; any other marketplace shows only amount_complete.
    		if(this.currencyCode.toString().equalsIgnoreCase("US") || 
    		   this.currencyCode.toString().equalsIgnoreCase("USD"))
    		{
    			
    			this.totalPriceView.setText(PriceUtils.formatCents(orderResponse
    						.getString("amount_complete_gross"), this.currencySymbol));
    			this.totalBeforeTaxView.setText(PriceUtils.formatCents(orderResponse
    						.getString("amount_complete_net"), this.currencySymbol));
    			this.totalBeforeTaxLabel.setVisibility(View.VISIBLE);
    			this.totalBeforeTaxView.setVisibility(View.VISIBLE);
    	    }
    		else
    		{
    			this.totalPriceView.setText(PriceUtils.formatCents(amount_total, this.currencySymbol));
    		}
    		
    		// A null or literal "null" tax text leaves the view's earlier text in place.
    		if(orderResponse != null && 
    		   orderResponse.getString("tax_text") != null && 
    		   !orderResponse.getString("tax_text").equals("null"))
    		{    			
    			this.taxesView.setText(Html.fromHtml(orderResponse.getString("tax_text")));
    		}
    		
    		// The legal text is replaced only when it is present, not the literal "null" and not
    		// empty.
    		if((orderResponse.getString("legal_text") != null && 
    		    !orderResponse.getString("legal_text").equals("null")) && 
    		   !orderResponse.getString("legal_text").equals(""))
    		{
    			this.legalTextView.setText(Html.fromHtml(orderResponse.getString("legal_text")));
    		}
    		
    		// The additional info text applies only to multi-shop carts and is hidden when it is
    		// missing, empty or the literal "null".
    		if(!isSingleShop())
    		{
    			String additional_info_text = orderResponse.getString("additional_info_text");
    			
    			if(additional_info_text == null || 
    			   additional_info_text.length() <= 0 || 
    			   additional_info_text.equalsIgnoreCase("null"))
    			{
    				this.additionalInfoView.setVisibility(View.GONE);
    			}
    			else
    			{
    				this.additionalInfoView.setText(Html.fromHtml(orderResponse.getString("additional_info_text")));
    				this.additionalInfoView.setVisibility(View.VISIBLE);
    			}
    		}		
    		
    		this.cartAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		// No response at all shows a refresh error instead of any cart content.
    		super.showErrorMessage(getString(R.string.checkout_errorWhileRefreshing));
    	}
    }  
    
    /**
     * Credit card payments that require a verification code first open the CVC dialog (id 46); all
     * other payments send the order at once.
     */
    public void makeOrder(View v)
    {
    	if(this.checkoutSession.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD) && 
    	  (this.checkoutSession.getInt("is_verification_code_required") == 1))
    	{
    		showDialog(46);
    	}
    	else
    	{
    		isPlaygroundUsed();
    	}
    }
    
    /**
     * Shows the sending dialog before starting the finishing thread, so the dialog is up while the
     * order is sent.
     */
    final void isPlaygroundUsed()
    {
    	// display progress dialog
    	showLoadingDialog(getString(R.string.orderIsSending));
    	
    	// then send request as a background task
    	new CheckoutFinishThread(this).start();
    }
    
    /**
     * Does nothing for logged-out users. Online, it shows the loading message and starts the
     * country load; offline, it sends message 1 to the base handler instead.
     */
    protected final void isAppInitialized()
    {
    	if(super.loggedIn)
    	{
	        if(super.connectionService != null && !super.connectionService.isOffline())
	        {
		      	showLoadingMessage();
		    			  
	 		    new CountryLoadThread(this).start();
	        }
	        else
	        {
	        	super.handler.sendEmptyMessage(1);
	        }
    	}
    }
    
    /**
     * The request codes used here (1 address, 26 shipping, 3 payment, 2 invoice) must match the
     * cases in onActivityResult. Each call replaces the inherited intentExtras and currentIntent
     * fields.
     */
    public void jumpToAddressView(View view)
    {
		intentExtras = new Bundle();
	    intentExtras.putString("selectedView", "shipping");
	    intentExtras.putString("caller", "CashpointCheckout");

	    currentIntent = new Intent (baseContext, AddressPage.class);
	    currentIntent.putExtras(intentExtras);

	    startActivityForResult(currentIntent, 1);
	}          
	
	public void jumpToShippingView(View v)
	{
		intentExtras = new Bundle();
	    intentExtras.putString("selectedView", "shipping_method");
	    intentExtras.putString("caller", "CashpointCheckout");

	    currentIntent = new Intent (baseContext, ShippingPage.class);
	    currentIntent.putExtras(intentExtras);

	    startActivityForResult(currentIntent, 26);
	}          
	
	public void jumpToPaymentView(View view)
	{
		intentExtras = new Bundle();
	    intentExtras.putString("selectedView", "payment");
	    intentExtras.putString("caller", "CashpointCheckout");

	    currentIntent = new Intent (baseContext, PaymentPage.class);
	    currentIntent.putExtras(intentExtras);

	    startActivityForResult(currentIntent, 3);
	}          
	
	public void jumpToInvoiceAddressView(View view)
	{
		intentExtras = new Bundle();
	    intentExtras.putString("selectedView", "invoice");
	    intentExtras.putString("caller", "CashpointCheckout");

	    currentIntent = new Intent (baseContext, AddressPage.class);
	    currentIntent.putExtras(intentExtras);

	    startActivityForResult(currentIntent, 2);	    
	}    
	
	/**
	 * Result code 28 goes straight to the base class whatever the request. Payment and invoice
	 * codes 9 and 10 call refresh directly, while the other handled codes go through
	 * isAppInitialized. Shipping reacts only to 27, unmatched result codes do nothing, and request
	 * code 0 from the shop terms page reaches the default case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{				
		if(resultCode == 28)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{		
			switch(requestCode)
			{				
			// Address Page
				case 1:
									
						if(resultCode == Activity.RESULT_OK)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						else if(resultCode == Activity.RESULT_CANCELED)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						else if(resultCode == 7 || resultCode == 8)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}				
						
				break;
				
			// Payment Page
				case 3:
									
						if(resultCode == Activity.RESULT_OK)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						else if(resultCode == Activity.RESULT_CANCELED)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						else if(resultCode == 9 || resultCode == 10)
						{
							this.refreshNeeded = true;
							refresh();
						}
						else if((resultCode == 11) || (resultCode == 12))
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}				
						
				break;	
				
			// Shipping Page
				case 26:
					
						if(resultCode == 27)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						
				break;
					
			// Address Page
				case 2:
									
						if(resultCode == Activity.RESULT_OK)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						else if(resultCode == Activity.RESULT_CANCELED)
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}
						else if(resultCode == 9 || resultCode == 10)
						{
							this.refreshNeeded = true;
							refresh();
						}
						else if((resultCode == 11) || (resultCode == 12))
						{
							this.refreshNeeded = true;
							isAppInitialized();
						}				
						
			break;
			
			default:
				super.onActivityResult(requestCode, resultCode, data);
			break;
			}  
        }		
	}
	
	/**
	 * Online, it starts the checkout reload behind a loading message. Offline, it stores the error
	 * text first and then sends message 4 before message 1, so the handler has the text when it
	 * runs.
	 */
	@Override
	public final void refresh() 
	{	
		if(super.connectionService != null && !super.connectionService.isOffline())
	    {
	       showLoadingMessage();
	       new CheckoutInitThread(this).start();
		}
		else
		{
			super.errorMessage = getString(R.string.cart_ActionWithoutInternet);
						
			super.handler.sendEmptyMessage(4);
			super.handler.sendEmptyMessage(1);
		}	
	}
	
	/**
	 * Activity-managed dialogs are created once per id and reused. So the date picker keeps the
	 * date values it was built with, and the terms dialogs keep their first content; per-show
	 * changes belong in onPrepareDialog.
	 */
	@Override
	public Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch(id)
		{
			case 60:
				dialog = new ProductFeaturesDialog(this);
			
			break;
			
			case 45:
				// The new country dialog is kept in countryDialog so it can be repopulated later.
				dialog = this.countryDialog = new CountryListDialog(this, this.countryId);				
				
			break;
			
			case 46: 
				dialog = new Dialog(this, R.style.DialogNoTitleTheme);
			break;
			
			case 87: 
				// The minimum date is one second before now, so today stays selectable but earlier
				// days do not.
				dialog = new DatePickerDialog(this, dateSetListener, year, 
												monthOfYear, dayOfMonth);
				((DatePickerDialog)dialog).getDatePicker().setMinDate(
											System.currentTimeMillis() - 
											1000);
			break;
			
			case 10:
			case 11:
				// Create the terms of service dialog			
		        dialog = new Dialog(this);
		        
		        dialog.setContentView(R.layout.telbero_terms_dialog);
		        
		        WebView mWebView = (WebView) dialog.findViewById(R.id.telbero_terms);

		        // Without terms data the dialog opens with an empty web view and no title.
		        if(this.termsData != null)
		        {	        	
		        	
		        	// Id 11 shows the privacy text and id 10 shows the general terms, as in TelberoActivity.
		        	if(id == 11)
		        	{
		        		dialog.setTitle(this.termsData.description);			        	
			        	mWebView.loadDataWithBaseURL("fake://fake.com", this.termsData.image, "text/html", "utf-8", null);
		        	}
		        	else
		        	{
		        		dialog.setTitle(this.termsData.price);			        	
			        	mWebView.loadDataWithBaseURL("fake://fake.com", this.termsData.stock, "text/html", "utf-8", null);
		        	}
		        }
		        
			break;
			
			default: dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	
	/**
	 * Runs on every showDialog, after the dialog already exists.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{		
		switch(id)
		{
			case 60:
				((ProductFeaturesDialog) dialog).show(this.selectedProduct);
			
			break;
			
			case 45:				
				this.countryDialog = (CountryListDialog) dialog;				
				this.countryDialog.populateCountries();
				
			break;
			
			case 46:
				 // Setting the layout on each show inflates a fresh CVC field, so an earlier entry
				 // is not kept. The key and button listeners are bound to this new field and
				 // dialog.
				 dialog.setContentView(R.layout.dialog_enter_cvc);
				
				EditText editField = (EditText) dialog.
							findViewById(R.id.credit_card_verification);
				
				editField.setOnKeyListener(new VerificationCodeKeyListener(this, editField, dialog));
				
				((Button) dialog.findViewById(R.id.cvcDialog_ok_button))
				                .setOnClickListener(
				                		      new VerificationCodeClickListener(this, editField, dialog));
		
			break;
			
			default: super.onPrepareDialog(id, dialog); break;
		}		
	}
	
	/**
	 * Routes clicks by view id; ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) 
	{				
		switch(v.getId())
		{			
			case R.id.settingsBoxLieferadresse:
				
				jumpToAddressView(v);
				
			break;
			
			case R.id.cashpoint_terms_linkbox:
			case R.id.terms_linkbox:
				showTermsDialog(v);
				
			break;
			
			case R.id.settingsBoxVersandarten:
				
				jumpToShippingView(v);
			
			break;
			
			case R.id.settingsBoxZahlungsarten:
				
				jumpToPaymentView(v);
			
			break;
			
			case R.id.settingsBoxRechnungsadresse:
				
				jumpToInvoiceAddressView(v);
				
			break;
			
			case R.id.productInformationButton:
				
				onProductInformationsButtonClicked(v);
			
			break;
			
			case R.id.choose_country_view_relative_layout:
				
				showDialog(45);
				
			break;
			
			case R.id.CheckoutButton:
				
				makeOrder(v);
				
			break;
			
			case R.id.wishDateValue:
				showDialog(87);
			break;
			
			case R.id.agbButton:
				

				// The button's tag must be a String holding an integer shop id, or the cast or the
				// parse throws. Request code 0 falls into the default case of onActivityResult.
				Integer shopId = (Integer.parseInt((String) v.getTag()));
				
				Intent intent = new Intent(this, ShopTermsPage.class);
				intent.putExtra("shop_id", shopId);
				
				startActivityForResult(intent, 0);

				
			break;
		}
	}
	
	@Override
    public void onDestroy()
    {
		super.onDestroy();
    }
	
	@Override
    public void onResume()
    {
		super.onResume();
		
		// Keeps the soft keyboard hidden when the screen returns.
		Window window = getWindow();
		if(window != null)
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The image loader is created once and then reused. Its thread is started on every resume
		// and stopped in onPause, so the two calls stay paired.
		if(this.activityHelper == null)
		{
			this.activityHelper = new ImageLoader(this, cacheDatabase, true, false);
		}
		this.activityHelper.startLoaderThread();
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		if(this.activityHelper != null)
		{
			this.activityHelper.stopThread2();
		}		
	}	
	
	/**
	 * The button's tag must be an OrderSummary. A null tag opens no dialog, and the stored product
	 * is what onPrepareDialog shows for id 60.
	 */
	public void onProductInformationsButtonClicked(View view)
	{
		this.selectedProduct = (OrderSummary) view.getTag();
		
		if(this.selectedProduct != null)
		{
			showDialog(60);
		}
	}
}
