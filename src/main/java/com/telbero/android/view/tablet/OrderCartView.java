/*
 * One card in the orders list, with a header for the order date, status, recipient, order number
 * and total. Below it sits a collapsible list of product rows and shipping-cost rows. setData
 * fills the card; the constructor only prepares the arrow rotations. When the card is collapsed, a
 * click opens its product list. When it is open, a click asks OrdersView to run toggleExpansion on
 * every card, which collapses all open cards. onAnimationStart removes the click listener and
 * onAnimationEnd restores it and flips expanded, so clicks during an animation are ignored.
 */
package com.telbero.android.view.tablet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.controller.animation.HeightAnimation;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ItemMap;
import com.telbero.android.model.ShopItem;
import com.telbero.android.model.UserAccount;
import com.telbero.android.view.TelberoActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class OrderCartView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener, Cacheable {

	/**
	 * Flipped only in onAnimationEnd, so it describes the state after the last finished height
	 * animation.
	 */
	private boolean expanded = false;
	private LinearLayout productWrapper;
	private ImageView expandButton;

	// Animations for expanding and collapsing of the content
	private Animation rotateUp;
	private Animation rotateDown;
	/**
	 * expandAnimation holds the collapse animation built in toggleExpansion, and collapseAnimation
	 * holds the expand animation built in onClick. Each is built once on first use and then
	 * reused.
	 */
	private Animation expandAnimation;
	private Animation collapseAnimation;
	private LinearLayout.LayoutParams layoutParams;

	private OrdersView ordersView;

	private TelberoActivity activity;
	private LayoutInflater inflater;
	private TypefaceApplier helper;
	
	// The order object
	private UserAccount order;
	/**
	 * After setData it holds the last group visited in the loop.
	 */
	private ItemMap product;
	private CharSequence currency;

	public OrderCartView(TelberoActivity activity) {
		super(activity);	
		this.activity = activity;
		helper = new TypefaceApplier(this.activity);
		inflater = LayoutInflater.from(this.activity);
		
		rotateUp = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(1000L);
		rotateUp.setFillAfter(true);

		rotateDown = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(1000L);
		rotateDown.setFillAfter(true);
	}

	public void setData(TelberoActivity activity, UserAccount order, OrdersView orderOverview) {

		this.ordersView = orderOverview;
		this.order = order;
		this.activity = activity;
		// The currency is read before the null check, so it is set even when the method returns
		// early.
		this.currency = this.activity.getCurrencyId();

		// A null order or activity returns before anything is inflated, leaving the card empty.
		if (this.order == null || this.activity == null) {
			return;
		}
		
		final HashMap itemMap;
		TextView bestellDatumText;
		TextView bestellNummer;
		TextView empfaenger;
		TextView statusText;
		TextView totalAmount;

		inflater.inflate(R.layout.order_cart, this, true);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin;
		
		// orderUI
		LinearLayout pWrapper;
		TextView seperator;

		setBackgroundResource(R.drawable.cart);

		// A 10-unit margin, scaled for screen density, is applied on all four sides of the card.
		margin = PriceUtils.scaleForDensity(10, TelberoActivity.densityDpi);
		layoutParams.setMargins(margin, margin, margin, margin);
		setLayoutParams(layoutParams);

		productWrapper = (LinearLayout)findViewById(R.id.productWrapper);
		expandButton = (ImageButton)findViewById(R.id.expandButton);
		expandButton.setOnClickListener(this);

		// Findet views, füllt sie mit den Daten der Bestellung
		bestellDatumText = (TextView) findViewById(R.id.bestellDatumText);
		helper.applyRobotoLight(bestellDatumText);

		String sdate;
		Date date;

		try {
			sdate = this.order.getString("created");
			// The server date format "yyyy-MM-dd HH:mm:ss" (hours 0 to 23); a parse failure
			// shows "error" instead of a date.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(sdate);
			// The output shows the full weekday name, the day, the full month name, the year and
			// the time, in the default locale.
			sdate = new SimpleDateFormat("EEEE, d. MMMM yyyy HH:mm", Locale.getDefault()).format(date);
			bestellDatumText.setText(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
			bestellDatumText.setText("error");
		}
		
		// The order amount is formatted as cents in the activity's currency.
		String amountString = PriceUtils.formatCents(this.order.getString("amount"), currency);

		empfaenger = (TextView) findViewById(R.id.empfaenger);
		bestellNummer = (TextView) findViewById(R.id.bestellnummer);
		statusText = (TextView) findViewById(R.id.statusText);
		totalAmount = (TextView) findViewById(R.id.totalamount);
		helper.applyRobotoLight(empfaenger, bestellNummer, statusText, totalAmount);

		// Unpaid orders show the not-paid text with the status and total in red. Paid and shipped
		// orders show the sending text, and paid but unshipped ones show waiting-for-shipping,
		// both in dark green.
		if (this.order.getInt("is_paid") != 1) {
			statusText.setText(this.activity.getString(R.string.orderIsNotPaid));
			statusText.setTextColor(this.activity.getResources().getColor(R.color.red));
			totalAmount.setTextColor(this.activity.getResources().getColor(R.color.red));
		}
		else if (this.order.getInt("is_shipped") == 1) {
			statusText.setText(this.activity.getString(R.string.orderIsSending));
			statusText.setTextColor(this.activity.getResources().getColor(R.color.darkGreen));
			totalAmount.setTextColor(this.activity.getResources().getColor(R.color.darkGreen));
		}
		else {
			statusText.setText(this.activity.getString(R.string.waitingForShipping));
			statusText.setTextColor(this.activity.getResources().getColor(R.color.darkGreen));
			totalAmount.setTextColor(this.activity.getResources().getColor(R.color.darkGreen));
		}

		empfaenger.setText(this.activity.getString(R.string.receiver)	+ " " + this.order.getString("shipping_address_string"));
		bestellNummer.setText(this.activity.getString(R.string.product_order_number) + ": " + this.order.getString("orders_group_number"));
		totalAmount.setText(amountString);

		// Populate product container in expanded area
		pWrapper = productWrapper;

		// Each group yields one row per ShopItem, then an optional shipping row. HashMap iteration
		// order is unspecified, so groups and items can appear in any order.
		itemMap = this.order.getEntries2();
		Iterator iter = itemMap.keySet().iterator();
		while (iter.hasNext()) {
			product = (ItemMap) itemMap.get((String) iter.next());
			HashMap itemMapProduct = product.getItems();
			Set itemMapSet = itemMapProduct.keySet();
			for (Iterator iterator = itemMapSet.iterator(); iterator.hasNext();) {
				String productId = (String) iterator.next();
				ShopItem newProduct = (ShopItem) itemMapProduct.get(productId);
				this.addProductRow(newProduct);
			}
		
			// A non-zero "amount_shipping" adds a shipping-cost row after that group's products,
			// showing the same formatted amount in both price columns.
			if (product.getInt("amount_shipping") != 0) {
				RelativeLayout shippingCostRow = (RelativeLayout)inflater.inflate(
						R.layout.orderoverview_product, productWrapper, false);
				
				String shippingCostsPrice = PriceUtils.formatCents(product.getString("amount_shipping"), currency);
				
				TextView articleName;
				TextView eachPrice;
				TextView totalPrice;
				
				articleName = (TextView)shippingCostRow.findViewById(R.id.articleNameText);
				eachPrice = (TextView)shippingCostRow.findViewById(R.id.productEinzelPreis);
				totalPrice = (TextView)shippingCostRow.findViewById(R.id.productxCountPrizeText);
				helper.applyRobotoLight(articleName, eachPrice, totalPrice);
				
				articleName.setText(activity.getResources().getString(R.string.shipping_costs));
				eachPrice.setText(shippingCostsPrice);
				totalPrice.setText(shippingCostsPrice);
				
				productWrapper.addView(shippingCostRow);
			}
		}

		// add separator
		seperator = new TextView(this.activity);
		helper.applyRobotoLight(seperator);
		seperator.setBackgroundColor(this.activity.getResources().getColor(R.color.gray));
		margin = PriceUtils.scaleForDensity(1, TelberoActivity.densityDpi);
		seperator.setHeight(margin);
		seperator.setWidth(LayoutParams.FILL_PARENT);
		pWrapper.addView(seperator);
		// Starts hidden, so the first click on the arrow expands the card.
		productWrapper.setVisibility(View.GONE); // collapsed by default

	}
	
	/**
	 * Adds a product row to this view
	 * @param newProduct The product for that the view should be created
	 */
	private void addProductRow(final ShopItem newProduct) {
		RelativeLayout productRow = (RelativeLayout)inflater.inflate(R.layout.orderoverview_product, productWrapper, false);
		TextView productRowArticleNameText = (TextView)productRow.findViewById(R.id.articleNameText);
		TextView productRowEachPrice = (TextView)productRow.findViewById(R.id.productEinzelPreis);
		TextView productRowTotalPrice = (TextView)productRow.findViewById(R.id.productxCountPrizeText);
		helper.applyRobotoLight(productRowArticleNameText, productRowEachPrice, productRowTotalPrice);
		// Stays false when the display price is missing or the price code below throws, which
		// hides both price columns.
		boolean priceShown = false;
		
		/**
		 * Set price of product
		 */
		if (newProduct.hasKey("unit_amount_display")
				&& newProduct.getString("unit_amount_display") != null) {
			// Total cents are unit price times quantity: 250 and 3, for example, give 750, which
			// is formatted with the currency. A RuntimeException here is swallowed and the prices
			// stay hidden.
			try {
				String price = PriceUtils.formatCents(new String(""
						+ newProduct.getInt("unit_amount_display") * newProduct.getInt("quantity")), currency);
				String e = PriceUtils.formatCents(newProduct.getString("unit_amount_display"), currency);
				productRowTotalPrice.setText("" + price);
				productRowEachPrice.setText(e);
				priceShown = true;
			}
			catch (RuntimeException localRuntimeException) {}
		}
		
		// Remove individual price tags if there is no price
		if (!priceShown) {
			productRowTotalPrice.setVisibility(View.GONE);
			productRowEachPrice.setVisibility(View.GONE);
		}
				
		// Shown as, for example, "3 x Name"; the name column is hidden if either quantity or name
		// is null.
		if (newProduct.getString("quantity") == null || newProduct.getString("name") == null) {
			productRowArticleNameText.setVisibility(View.GONE);
		} else {
			productRowArticleNameText.setText(newProduct.getString("quantity") + " x " + newProduct.getString("name"));
		}
		
		productWrapper.addView(productRow);
	}
	
	public final void toggleExpansion() {
		// Acts only on an expanded card, so toggleAllCarts collapses every open card and leaves
		// closed ones alone.
		if (expanded) {
			if (expandAnimation == null) {
				expandAnimation = HeightAnimation.createCollapseAnimation(productWrapper);
				expandAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				expandAnimation.setDuration(1000L);
				expandAnimation.setAnimationListener(this);
			}
			// The arrow turns back while the list shrinks; expanded returns to false in
			// onAnimationEnd.
			expandButton.startAnimation(rotateUp);
			productWrapper.startAnimation(expandAnimation);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.expandButton:
			// A click on an open card collapses every open card through OrdersView, not just this
			// one.
			if(expanded) {
				ordersView.toggleAllCarts();
			} else {
				if (collapseAnimation == null) {
					collapseAnimation = HeightAnimation.createExpandAnimation(productWrapper);
					collapseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
					collapseAnimation.setDuration(1000L);
					collapseAnimation.setAnimationListener(this);
				}
				
				// Start from zero height so the animation can grow the LinearLayout
				productWrapper.getLayoutParams().height = 0;
				productWrapper.setVisibility(View.VISIBLE);
				// The arrow turns while the list grows from the zero height set just above.
				expandButton.startAnimation(rotateDown);
				productWrapper.startAnimation(collapseAnimation);
			}
			break;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Re-enables clicks that onAnimationStart disabled; only the height animations report
		// here, not the arrow rotations.
		expandButton.setOnClickListener(this);
		expanded = !expanded;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Clearing the listener stops further taps from starting another animation midway.
		expandButton.setOnClickListener(null);
	}
}
