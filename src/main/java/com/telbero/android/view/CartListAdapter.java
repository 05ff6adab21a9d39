/*
 * Builds one list row per shop cart on the cart page, filling it with the shop's totals, payment
 * and shipping costs, error notices, ordered products and coupons. getView inflates a fresh shop
 * layout on each call, reads the CheckoutData at that position from the page's cart, and appends a
 * cart_item row into the shop's inner list for each product section and each coupon. Every
 * inflated item row is also recorded in itemGroups, and setEditMode walks that list to show or
 * hide the delete, quantity and favorite controls. Clicks go back to the CartPage: deletions as
 * handler messages, quantity buttons to the page's context, and favorites and shipping info to
 * page methods.
 */
package com.telbero.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TouchAreaExpander;
import com.telbero.android.model.CheckoutData;
import com.telbero.android.model.DeletableItem;
import com.telbero.android.model.GenericResponse;
import com.telbero.android.model.OrderSummary;
import com.telbero.android.model.SettingsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * array adapter for shops (and their products) in the cart
 */

final class CartListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * The page that owns the cart, handler, flags and resources every row reads from; both
	 * constructors set it.
	 */
	private CartPage cartPage;
	/**
	 * Receives the quantity button clicks and supplies the inflater; it is only set by the
	 * two-argument constructor, which getView therefore needs.
	 */
	private CartPage context = null;
	private LayoutInflater inflater = null;
	/**
	 * Snapshot of the shop cart list taken at construction; getItem and getItemId read it, while
	 * getView and getCount read the page's cart directly.
	 */
	private ArrayList cartShops = null;
	/**
	 * Collects the quantity wrapper of each product row built by getView, in creation order;
	 * protected so other code in the package can reach it.
	 */
	protected ArrayList<LinearLayout> quantityWrappers=new ArrayList<LinearLayout>();//quantitysets
	/**
	 * Every item row, product or coupon, that getView inflates; setEditMode iterates it as
	 * ViewGroups, so rows from earlier getView calls are updated too.
	 */
	private ArrayList itemGroups = new ArrayList();//PRODUKTE
	
	// Widgets die mehrfach benötigt werden und verbessern
	// die Performance (allerdings wird später immer wieder über sie hinweggewischt ..
	private ViewGroup	itemView				= null;
	/**
	 * These widget fields only hold the views of the row most recently bound; getView reassigns
	 * them for each shop and each item, so they carry no meaning outside a getView call.
	 */
	private TextView 	paymentCostsValue 		= null;
	private ViewGroup 	paymentCostsContainer 	= null;
	private View 		paymentCostsDivider		= null;
	private TextView	shippingLabel			= null;
	private TextView 	shippingValue			= null;
	private ViewGroup 	shippingCostContainer 	= null;
	private View 		shippingCostDivider		= null;
	private TextView	shopSumText				= null;
	private TextView	sumText					= null;
	private LinearLayout shopList				= null;
	private ViewGroup	agbButton				= null;
	private TextView	failureText				= null;
	private TextView 	shopNameText			= null; //shopname
	private View 		shopNameDivider			= null;
	private View 		shopAgbDivider 			= null;
	private TextView	taxesText				= null;
	private ViewGroup 	badgeContainer			= null;
	private ImageView 	icon					= null;
	private TextView 	nameText				= null;
	private TextView 	priceText				= null;
	private TextView	reducedPriceText		= null;
	private TextView 	additionalText 			= null;
	private ImageView	deleteButton			= null;
	private TextView	quantityPriceText		= null;
	private TextView	basicPriceText			= null;
	private Button		decrementButton			= null;
	private Button 		incrementButton 		= null;
	private TextView 	quantityText			= null;
	private LinearLayout quantityWrapper		= null;
	private ViewGroup favoriteContainer			= null;
	
	/**
	 * Leaves context, inflater and cartShops null, so getView, getItem and getItemId need the
	 * two-argument form.
	 */
	public CartListAdapter(CartPage callingPage) {
		super();
		this.cartPage = callingPage;
	}
	
	/**
	 * The inflater comes from the context's system services, and cartShops captures the cart's
	 * shop list as it is at construction time.
	 */
	public CartListAdapter(CartPage callingPage, CartPage context) {
		super();
		this.cartPage=callingPage;
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cartShops = cartPage.cart.getShopCarts();
	}

	/**
	 * convertView is ignored and a new layout is inflated each time; synchronized serializes calls
	 * because the widget fields above are shared between them.
	 */
	@Override
	public final synchronized View getView(int position, View convertView, ViewGroup parent) {
		// Standard-Aufmachung des Shop-Elements wird aus dem Layout
		// holen, inklusive der Bildcontainer
		// und mit den vorbereiteten Daten füllen.
		View view = this.inflater.inflate(R.layout.list_shop, null);
		
		// Shop-level widgets are looked up from the freshly inflated layout before any branch
		// below touches them.
		paymentCostsDivider = view.findViewById(R.id.dividerPaymentCosts);
		paymentCostsValue = (TextView) view.findViewById(R.id.paymentCostsValueTextView);
		paymentCostsContainer = (ViewGroup) view.findViewById(R.id.paymentCostsContainer);
		shippingCostContainer = (ViewGroup) view.findViewById(R.id.shippingCostContainer);
		shippingLabel 		  = (TextView) view.findViewById(R.id.shippingLabel);
		shippingValue		  = (TextView) view.findViewById(R.id.shipping);
		shippingCostDivider	  = view.findViewById(R.id.dividerShippingCosts);
		shopSumText			  = (TextView) view.findViewById(R.id.textShopSum);
		sumText				  = (TextView) view.findViewById(R.id.sum);
		shopList			  = (LinearLayout) view.findViewById(R.id.listShops);
		agbButton			  = (ViewGroup) view.findViewById(R.id.agbButton);
		failureText			  = (TextView) view.findViewById(R.id.failureText);
		shopNameText		  = (TextView) view.findViewById(R.id.textShopName); //shopname
		shopNameDivider 	  = view.findViewById(R.id.dividerShopName);
		shopAgbDivider		  = view.findViewById(R.id.dividerShopAGB);
		taxesText			  = (TextView) view.findViewById(R.id.taxesCart);
		
		// Reads the page's current cart rather than the cartShops snapshot.
		CheckoutData data = (CheckoutData) cartPage.cart.getShopCarts().get(position);
		// In single-shop mode the shop name, terms button and their dividers are hidden and the
		// tax note and total label are set.
		if (cartPage.isSingleShop()) {
			shopNameText.setVisibility(View.GONE);
			agbButton.setVisibility(View.GONE);
			shopNameDivider.setVisibility(View.GONE);
			shopAgbDivider.setVisibility(View.GONE);
			
			// The flag counts as on for "true" in any case or for "1"; "TRUE" shows the tax note,
			// "0" hides it.
			String showTaxes = cartPage.shopInfo.getString("show_amounts_with_tax");
			if (showTaxes.toString().equalsIgnoreCase("true") || showTaxes.toString().equalsIgnoreCase("1")) {
				taxesText.setVisibility(View.VISIBLE);
				taxesText.setText(cartPage.taxesText.getText());
			} else {
				taxesText.setVisibility(View.GONE);
			}
			sumText.setText(cartPage.getResources().getString(R.string.cart_sum_total)+":");
		}
		// The same tax and total label handling runs when the cart holds exactly one shop, even
		// outside single-shop mode.
		if (cartPage.cart.getShopCarts().size() == 1) {
			String showTaxes = cartPage.shopInfo.getString("show_amounts_with_tax");
			if (showTaxes.toString().equalsIgnoreCase("true") || showTaxes.toString().equalsIgnoreCase("1")) {
				taxesText.setVisibility(View.VISIBLE);
				taxesText.setText(cartPage.taxesText.getText());
			} else {
				taxesText.setVisibility(View.GONE);
			}
			sumText.setText(cartPage.getResources().getString(R.string.cart_sum_total)+":");
		}

		// When isExcluded returns false for the page's country, the notice appears and checkout is
		// switched off page-wide: bottom bar and PayPal button hidden, checkoutEnabled false;
		// nothing here turns it back on for later rows.
		if (!data.isExcluded(cartPage.countryId)) {
			failureText.setText(cartPage.getResources().getString(R.string.cart_wrong_delivery_country)+" ");
			failureText.setVisibility(View.VISIBLE);			
			cartPage.bottomBar.setVisibility(View.GONE);
			cartPage.setPaypalButtonVisible(false);
			cartPage.checkoutEnabled = false;
		}
		
		shopNameText.setText(data.getString("name"));

		GenericResponse shopinfo = cartPage.shopInfo;
		
		// Shows the gross "amount_complete" when the tax flag is on, otherwise the net amount.
		if(shopinfo.getString("show_amounts_with_tax").equalsIgnoreCase("true") || shopinfo.getString("show_amounts_with_tax").equalsIgnoreCase("1") ){
			shopSumText.setText(" "+PriceUtils.formatCentsMarked(data.getString("amount_complete"), cartPage.currencyCode, cartPage.countryRequired));
		} else {
			shopSumText.setText(" "+PriceUtils.formatCentsMarked(data.getString("amount_complete_net"), cartPage.currencyCode, cartPage.countryRequired));
		}
		
		final String amountPayment = data.getString("amount_payment");
		// Shown only for a value that is non-null, non-blank and neither "null" nor "0" in any
		// case; "250" is shown, "0" or " " hides the row.
		if ((amountPayment != null) && (amountPayment.trim().length() > 0) && (!amountPayment.equalsIgnoreCase("null")) && (!amountPayment.equalsIgnoreCase("0"))) {
			paymentCostsContainer.setVisibility(View.VISIBLE);
			paymentCostsDivider.setVisibility(View.VISIBLE);
			paymentCostsValue.setText(PriceUtils.formatCents(amountPayment, cartPage.currencyCode));
		} else {
			paymentCostsContainer.setVisibility(View.GONE);
			paymentCostsDivider.setVisibility(View.GONE);
		}

		final String amountShipping = data.getString("amount_shipping");
		// Shown when the value is non-null, not "null" and not blank; unlike payment costs, "0" is
		// still shown.
		if ((amountShipping != null) 
			&& (amountShipping == null || (!amountShipping.equalsIgnoreCase("null"))) 
			&& ((amountShipping == null || amountShipping.trim().length() != 0))) {
			shippingCostContainer.setVisibility(View.VISIBLE);
			shippingCostDivider.setVisibility(View.VISIBLE);
			shippingValue.setText(PriceUtils.formatCents(amountShipping, cartPage.currencyCode));
			// A usable custom title replaces the label text, with a colon appended.
			String shippingTitle = data.getString("amount_shipping_title");
			if (shippingTitle != null && shippingTitle.length() > 0 && !shippingTitle.equalsIgnoreCase("null")) {
				shippingLabel.setText(shippingTitle+":");
			}
			// The label becomes a link handled by onClick's shippingLabel case, and post runs
			// TouchAreaExpander after layout so the container's touch area is widened.
			if (cartPage.hasCustomShippingInfo()) {
				cartPage.makeClickableLink(shippingLabel, this);
				shippingCostContainer.post(new TouchAreaExpander(shippingCostContainer, 36));
			}
		} else {
			shippingCostContainer.setVisibility(View.GONE);
			shippingCostDivider.setVisibility(View.GONE);
		}
		//Check for "complex" shipping and hide the shipping costs in that case
		if(cartPage.isSingleShop()){	
			// A "complex" shipping type with no shipping service chosen yet for the shop hides the
			// shipping cost again, overriding the branch above.
			String type = data.getString("shipping_service_type");	
			if(type != null && type.trim().equalsIgnoreCase("complex")){
				if(cartPage.cart.getShippingService(cartPage.getShopId()) == null){
					shippingCostContainer.setVisibility(View.GONE);
					shippingCostDivider.setVisibility(View.GONE);
				}
			}
		}
		// The shop id tag lets CartPage's click handler tell which shop's terms or name was
		// tapped.
		agbButton.setTag(data.getString("shop_id"));
		agbButton.setOnClickListener(cartPage);

		shopNameText.setTag(data.getString("shop_id"));
		shopNameText.setOnClickListener(cartPage);
		
		// Cleared before headers and items are appended.
		shopList.removeAllViews();

		
		if (cartPage.isSingleShop()) {			
			// The header's edit icon is stored on the page, followed by a divider.
			cartPage.editIcon = cartPage.addHeaderView(shopList, cartPage.getResources().getString(R.string.cart_header), R.drawable.action_edit_dark, "cart_header");
			cartPage.addDivider(shopList);
		}
		if(data.hasKey("error")){
			// A nonzero shop error darkens the row border and puts the message at the top of the
			// item list.
			if(data.getInt("error")!=0){
				String error_message = data.getString("error_message");
				view.setBackgroundResource(R.drawable.rounded_corners_without_padding_top_left_and_right_with_dark_stroke);
				
				{		
					// Start Add Error Message
					TextView item_view;
					item_view = (TextView) View.inflate(cartPage, R.layout.shop_cart_error_item_layout_2, null);
					
					if(!cartPage.isSingleShop()){
						item_view.setBackgroundColor(cartPage.getResources().getColor(R.color.redError));
					}
					
					item_view.setText(error_message);
					shopList.addView(item_view);

					// The first error on the page sets hasError and resets errorShown so the
					// collected message is shown.
					if(cartPage.hasError!=true){
						cartPage.hasError = true;				
						cartPage.errorShown = false;				
					}	
					// Until shown, each distinct message is appended once with a trailing newline;
					// the contains check stops duplicates when getView runs again for the same
					// shop.
					if(cartPage.errorShown !=true){
						if(!cartPage.errorMessage.toString().contains(error_message+"\n")){
							cartPage.errorMessage.append(error_message+"\n");
						}
					}
					String errorStringBuffer = "errorStrungBuffer 2: "+cartPage.errorMessage.toString();
				}
			}
		}

		/*
		 * Bestellte Produkte auflisten.
		 */
		Iterator it = data.getSections().values().iterator();

		while( it.hasNext() ) {

			// Each row is inflated and recorded in itemGroups before the error check, so even a
			// row skipped for error 203 is visited by setEditMode, which finds no tags on it and
			// leaves its quantity and favorite parts alone.
			itemView = (ViewGroup) View.inflate(cartPage, R.layout.cart_item, null);
			itemGroups.add(itemView);
			OrderSummary item = (OrderSummary) it.next();

			//can return a null object
			String prog = (String) item.getAttributeNames().get("error");

			// Items whose attributes carry error "203" get no widgets bound and are not added to
			// shopList.
			if((prog !=null) && prog.equals("203")){
				// items with error 203 are not listed
			}else{

				icon						= (ImageView) itemView.findViewById(R.id.icon);
				badgeContainer				= (ViewGroup) itemView.findViewById(R.id.badgeIndicatorContainer);
				nameText 					= (TextView) itemView.findViewById(R.id.name);
				priceText 					= (TextView) itemView.findViewById(R.id.price);
				reducedPriceText			= (TextView) itemView.findViewById(R.id.price_reduced);
				deleteButton				= (ImageView) itemView.findViewById(R.id.deleteButton);
				quantityPriceText			= (TextView) itemView.findViewById(R.id.anzahlPrice);
				incrementButton 			= (Button) itemView.findViewById(R.id.incrementQuantityButton);
				decrementButton 			= (Button) itemView.findViewById(R.id.decrementQuantityButton);
				quantityText 				= (TextView) itemView.findViewById(R.id.quantityTextView);
				quantityWrapper 			= (LinearLayout) itemView.findViewById(R.id.quantityButtonWrapper);
				favoriteContainer 			= (ViewGroup) itemView.findViewById(R.id.addToFavoriteListContainer);
				basicPriceText				= (TextView) itemView.findViewById(R.id.basic_price_textview);	

				
				// The attribute map is the tag read by the page's secondary click listener; long
				// clicks come to onLongClick here.
				itemView.setTag(item.getAttributeNames());
				itemView.setOnClickListener(cartPage.secondaryClickListener);
				itemView.setBackgroundResource(R.drawable.shop_cart_item_selector);
				itemView.setOnLongClickListener(this);

				//create Bundle for the quantity wrapper
				int quantity = item.getInt("quantity");
				// "quantity" is the value being edited and "savedQuantity" the last confirmed one;
				// setEditMode copies savedQuantity back into quantity.
				Bundle wrapperBundle = new Bundle();
				wrapperBundle.putString("id", item.getString("id"));
				wrapperBundle.putInt("quantity", quantity);
				wrapperBundle.putInt("savedQuantity", quantity);

				//store Bundle in wrapper 
				quantityWrapper.setTag(wrapperBundle);

				//set wrappers as tag to buttons
				incrementButton.setTag(quantityWrapper);
				// Both buttons carry the wrapper so the handler can reach its bundle and quantity
				// text.
				decrementButton.setTag(quantityWrapper);
				
				quantityWrappers.add(quantityWrapper);

				//add click listeners to buttons 
				incrementButton.setOnClickListener(CartListAdapter.this.context);
				// Quantity clicks go to the context page, not to this adapter's onClick.
				decrementButton.setOnClickListener(CartListAdapter.this.context);
				

				//create favoritecontainer
				Bundle favoriteContainerBundle = new Bundle();
				// onClick passes this container to addToFavoritelist, which reads the item id from
				// this bundle.
				favoriteContainerBundle.putString("shop_item_id", item.getString("shop_item_id"));
				favoriteContainer.setTag(favoriteContainerBundle);
				favoriteContainer.setOnClickListener(this);

				//create delete bundle
				Bundle deleteBundle = new Bundle();
				// onClick maps type "product" to handler message 39 and "coupon" to 40.
				deleteBundle.putString("type", "product");
				deleteBundle.putString("id", item.getString("id"));
				deleteButton.setTag(deleteBundle);
				deleteButton.setOnClickListener(this);

				nameText.setText("");
				quantityText.setText(quantity+"");

				// Above 1 the name gets an "Nx  " prefix; quantity 3, name "Shirt", options "red"
				// gives "3x  Shirt, red".
				if (quantity > 1) {
					nameText.setText(quantity+"x  ");
					quantityPriceText.setText(quantity+"x ");
					quantityPriceText.setVisibility(View.VISIBLE);
				}

				CharSequence options = item.getText();
				if (options.length() > 0) {
					nameText.setText(nameText.getText()+item.getString("name")+", "+options);
				} else {
					nameText.setText(nameText.getText()+item.getString("name"));
				}

				if(item.hasPrices()){
					StringBuffer additionalPriceString = new StringBuffer();
					// Each price option adds a newline, "optionName: name" and a newline, in the
					// key order of the prices map.
					Set keys = item.getPrices().keySet();
					Iterator priceIterator = keys.iterator();

					while(priceIterator.hasNext()){
						String key = (String) priceIterator.next();
						SettingsData priceData = (SettingsData) item.getPrices().get(key);
						additionalPriceString.append("\n"+priceData.getString("optionName") + ": " + priceData.getString("name"));
						additionalPriceString.append("\n");
					}
					nameText.setText(nameText.getText() + additionalPriceString.toString());
				}

				if (item.hasProperties()) {
					nameText.setText(nameText.getText()+"\n"+item.getFormattedSummary(false));
				}

				// Unit price shown with the page's currency and country marking.
				priceText.setText(PriceUtils.formatCentsMarked(item.getString("unit_amount_display"), cartPage.currencyCode, cartPage.countryRequired));
				
				//reduced price
				PriceUtils.bindReducedPrice(item, cartPage.currencyCode, this.priceText, this.reducedPriceText, cartPage.countryRequired);

				//Badge
				ViewGroup badge = this.badgeContainer;
				// The badge only shows for sale items with an attribute map, fed the current
				// price, old price and msrp.
				if (item != null) {
					HashMap attributes = item.getAttributeNames();
					if (attributes != null && item.isOnSale()) {
						TelberoActivity.updateBadge(badge, item.getString("unit_amount_display"), (String) attributes.get("unit_amount_display_old"), (String) attributes.get("msrp"), false);
					} else {
						badge.setVisibility(View.GONE);
					}
				} else {
					badge.setVisibility(View.GONE);
				}
				
				//basic price 
				CharSequence basicPrice = item.getString("basic_price");

				// Shown when non-null, not "null" and non-empty; otherwise its visibility stays as
				// the layout sets it.
				if (basicPrice!=null && !basicPrice.equals("null") && basicPrice.length() > 0) {
					basicPriceText.setText(TelberoActivity.formatBasePrice(basicPrice));
					basicPriceText.setVisibility(View.VISIBLE);
				}

				CharSequence imageBaseUrl = (CharSequence) item.getAttributeNames().get("image_base_url");
				if (imageBaseUrl != null) {
					// Fills the template: "…/%imgnr%_%width%.jpg" becomes "…/0_70.jpg", then
					// passed to the generator as its image_url parameter.
					String imageUrl = imageBaseUrl.toString().replace("%imgnr%", "0").replace("%width%", "70");
					String generatorUrl = cartPage.getImageGeneratorUrl().toString()+"&image_url="+imageUrl;
					cartPage.dataLoader.displayImage(generatorUrl, icon);
				}

				shopList.addView(itemView);

				View dividerView = new View(cartPage);

				dividerView.setBackgroundResource(R.drawable.divider_horizontal_gray_line);
				// A one-pixel-high line scaled from 1 to device pixels by screen density.
				dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PriceUtils.scaleForDensity(1, TelberoActivity.densityDpi)));
				shopList.addView(dividerView);
			}

			
		}

		// Coupon rows get no quantity or favorite tags, so setEditMode only toggles their delete
		// button and image container.
		it = data.getOthers().values().iterator();
		while( it.hasNext() ) {
			itemView = (LinearLayout) View.inflate(cartPage, R.layout.cart_item, null);
			itemView.setOnLongClickListener(this);
			itemView.setBackgroundResource(R.drawable.shop_cart_item_selector);
			itemGroups.add(itemView);


			DeletableItem item = (DeletableItem) it.next();
			

			icon						= (ImageView) itemView.findViewById(R.id.icon);
			nameText 					= (TextView) itemView.findViewById(R.id.name);
			priceText 					= (TextView) itemView.findViewById(R.id.price);
			additionalText				= (TextView) itemView.findViewById(R.id.additionalText);
			deleteButton				= (ImageView) itemView.findViewById(R.id.deleteButton);
			
			nameText.setText(item.getString("cart_title"));
			nameText.setTypeface(null, Typeface.BOLD);
			// The coupon amount is shown negated in green, with its code below.
			priceText.setText("-"+PriceUtils.formatCents(item.getString("amount"), cartPage.currencyCode));
			priceText.setTextColor(cartPage.getResources().getColor(R.color.telberoDarkGreen));
			additionalText.setText(cartPage.getString(R.string.coupon_code)+": "+item.getString("code"));
			additionalText.setVisibility(View.VISIBLE);
			
			icon.setVisibility(View.GONE);
			
			//check for Minimum order amount
			// "0" is "no minimum order amount" 
			if(Integer.parseInt(item.getString("minimum_order_amount")) > Integer.parseInt(data.getString("amount"))){
				// Reached when the coupon minimum exceeds the shop "amount", both parsed as int;
				// minimum 5000 and amount 3200 shows the notice and disables checkout as in the
				// country case; a non-numeric string makes parseInt throw.
				failureText.setText(cartPage.getString(R.string.cart_minimumOrderAmountOf)+" "+PriceUtils.formatCents(item.getString("minimum_order_amount"), cartPage.currencyCode)+" "+cartPage.getString(R.string.cart_notReachedForThisShop));
				failureText.setVisibility(View.VISIBLE);
				cartPage.bottomBar.setVisibility(View.GONE);
				cartPage.setPaypalButtonVisible(false);
				cartPage.checkoutEnabled = false;
			}

			shopList.addView(itemView);

			Bundle deleteBundle = new Bundle();
			// Marks the row as a coupon so onClick sends message 40.
			deleteBundle.putString("type", "coupon");
			deleteBundle.putString("id", item.getString("id"));
			deleteButton.setTag(deleteBundle);
			deleteButton.setOnClickListener(this);

			View dividerView = new View(cartPage);

			dividerView.setBackgroundResource(R.drawable.divider_horizontal_gray_line);
			dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PriceUtils.scaleForDensity(1, TelberoActivity.densityDpi)));
			shopList.addView(dividerView);
		}
		
		// Decided by the singleShop resource flag, not by cartPage.isSingleShop().
		if(cartPage.getResources().getBoolean(R.bool.singleShop)){
			data.countOthers();
		}
		
		if(cartPage.getResources().getBoolean(R.bool.singleShop)){
			data.countOthers();
		}
		
		/*
		 * Hervorheben, ob Editieren aktiv ist
		 */
		setEditMode(cartPage.editMode);
		// Returned after setEditMode applied the page's edit state to every recorded item row,
		// including other shops' rows.
		return view;
	}
	

	@Override
	public final int getCount() {
		// Zero when the page has no cart.
		int count = 0;
		if (cartPage.cart != null) {
			count = cartPage.cart.getShopCarts().size();
		}
		return count;
	}

	@Override
	public final Object getItem(int index) {
		// Read from the construction-time snapshot.
		return cartShops.get(index);
	}

	@Override
	public final long getItemId(int index) {
		// The shop's "id" must be numeric or parseLong throws NumberFormatException.
		return Long.parseLong(((CheckoutData) cartShops.get(index)).getString("id"));
	}
	
	@Override
	public final void onClick(View view){
		Message msg;
		switch(view.getId()){
		case R.id.deleteButton:
			// The delete button itself is sent as msg.obj; its tag bundle carries the item id.
			Bundle bundle = (Bundle) view.getTag();

			if(bundle.getString("type").equals("product")){
				msg = new Message();
				msg.obj = view;
				msg.what = 39;
				cartPage.handler.sendMessage(msg);
			}else if(bundle.getString("type").equals("coupon")){
				msg=new Message();
				msg.obj = view;
				msg.what=40;
				cartPage.handler.sendMessage(msg);
			}
			break;
			
		case R.id.addToFavoriteListContainer:
			// Handles the favorite container tapped in edit mode.
			cartPage.addToFavoritelist(view);
			break;

		case R.id.shippingLabel:
			// Only reached when the shipping label was made a link in getView.
			cartPage.loadShippingInfo();
			break;
		}
	}
	
	/**
	 * true shows each recorded row in edit form, false in its normal form.
	 */
	public final void setEditMode( boolean b ) {
		if( b ){
			// Edit form: white background, no long-click, delete button shown, image hidden.
			for( ViewGroup container : (ArrayList<ViewGroup>)itemGroups) {
				container.setBackgroundColor(cartPage.getResources().getColor(R.color.white));
				container.setLongClickable(false);
				ImageView img = (ImageView) container.findViewById(R.id.deleteButton);
				img.setVisibility(View.VISIBLE);
				ViewGroup imgContainer = (ViewGroup) container.findViewById(R.id.itemImageContainer);
				imgContainer.setVisibility(View.GONE);
				
				//restore former quantity on button
				ViewGroup quantityWrapper = (ViewGroup) container.findViewById(R.id.quantityButtonWrapper);

				// Rows without a bundle, such as coupons, keep their quantity wrapper hidden.
				Bundle quantityBundle = (Bundle) quantityWrapper.getTag();
				if(quantityBundle != null){
					TextView quantityText = (TextView) quantityWrapper.findViewById(R.id.quantityTextView);
					int q = quantityBundle.getInt("savedQuantity");

					//only reset strings, if we need to
					if(quantityBundle.getInt("quantity") != q || Integer.parseInt(quantityText.getText().toString())!=q){
						quantityBundle.putInt("quantity", q);
						quantityText.setText(q+"");
					}

					quantityWrapper.setVisibility(View.VISIBLE);
				}
				//we visible the add2fav buttons
				if(cartPage.getHasFavouriteList().equals("1")){
					ViewGroup addToFavorite = (ViewGroup) container.findViewById(R.id.addToFavoriteListContainer);
					Bundle favoriteBundle = (Bundle) addToFavorite.getTag();
					
					if(favoriteBundle != null){
						String shopItemId = favoriteBundle.getString("shop_item_id");
						if(shopItemId!=null && TelberoActivity.favouriteListResult!=null && TelberoActivity.favouriteListResult.getFavouriteId(shopItemId).length()==0)
							addToFavorite.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		else{
			// Normal form: selector background, long-click on, image shown, delete, quantity and
			// favorite controls hidden.
			for( ViewGroup container : (ArrayList<ViewGroup>) itemGroups ) {
				container.setBackgroundResource(R.drawable.shop_cart_item_selector);
				container.setLongClickable(true);
				ImageView img = (ImageView) container.findViewById(R.id.deleteButton);
				img.setVisibility(View.GONE);
				ViewGroup imgContainer = (ViewGroup) container.findViewById(R.id.itemImageContainer);
				imgContainer.setVisibility(View.VISIBLE);

				//hide quantity and fav buttons
				ViewGroup quantityWrapper = (ViewGroup) container.findViewById(R.id.quantityButtonWrapper);
				quantityWrapper.setVisibility(View.GONE);
				ViewGroup addToFavorite = (ViewGroup) container.findViewById(R.id.addToFavoriteListContainer);
				addToFavorite.setVisibility(View.GONE);

			}
		}
	}

	@Override
	public final boolean onLongClick(View view) {
		// Only cart_item_layout long-clicks are consumed, entering edit mode through editCart when
		// not already editing; others return false for default handling.
		boolean retval = true;
		switch (view.getId()) {
		case R.id.cart_item_layout:
			if (!cartPage.editMode) {
				cartPage.editCart(view);
			}
			break;
		default:
			retval = false;
			break;
		}
		return retval;
	}
}
