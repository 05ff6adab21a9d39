/*
 * Lets the user pick variant values and a quantity for a shop item, then adds the chosen item to
 * the cart through the activity. DialogHandler's code 15 shows attributeRoot, and the handleEvent
 * callback shows a given item; both go through showAttributes, which rebuilds the content area.
 * The handleMessage callback fills selectedValues, and handleResponse enables or disables the add
 * button. Clicking the add button passes the item, values and quantity to addProductToCart along
 * with messageHandler, which then receives the cart outcome.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.ResponseCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.ShopItemValuesView;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.tablet.TelberoActivityTablet;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProductAttributesDialog extends Dialog implements TextWatcher, View.OnClickListener,
    ResponseCallback, Cacheable {

	private Button addToCartButton;

	private LinearLayout contentWrapper;
	private ImageButton closeButton;

	/**
	 * These four fields are package-private because DialogHandler reads them when a message
	 * arrives.
	 */
	TelberoActivity activity;
	TextView quantityText;
	Handler resultHandler;
	/**
	 * Must be assigned before code 15 reaches DialogHandler, which shows it and reads its name.
	 */
	ShopItem attributeRoot;

	private LayoutInflater inflater;

	/**
	 * Maps each value key to its picked value; every showAttributes call starts a fresh, empty
	 * map.
	 */
	private HashMap selectedValues;

	private boolean showPrices = false;
	/**
	 * Starts true, so the add button is enabled until handleResponse reports incomplete
	 * attributes.
	 */
	private boolean addEnabled = true;
	private boolean flatStyle = false;

	private ShopItemValuesView valuesView;

	private ShopItem selectedItem;

	String marketplace;

	/**
	 * Built as a field initializer, so it is bound to the looper of the thread that constructs the
	 * dialog.
	 */
	Handler messageHandler = new DialogHandler(this);

	/**
	 * Dialog class, a dialog to show a product variants list
	 * 
	 * @param c
	 * @param resultHandler
	 * @param showPrices
	 * @param flatStyle
	 */
	private ProductAttributesDialog(Context c, Handler resultHandler, boolean showPrices, boolean flatStyle) {

		super(c);
		// The context must be a TelberoActivity; any other Context fails this cast at
		// construction.
		this.activity = (TelberoActivity) c;

		// The inflater is kept so showLoading and showAttributes can inflate layouts later.
		this.inflater = this.getLayoutInflater();
		this.resultHandler = resultHandler;
		this.showPrices = false;
		this.flatStyle = false;
	}
	
	public ProductAttributesDialog(Context c, Handler resultHandler) {
		this(c, resultHandler, false, false);
	}
	
	/** Called when the dialog is first created. */
	@Override
  public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.choose_product_attributes_dialog_layout);

		if(flatStyle) {
			WindowManager.LayoutParams params = this.getWindow().getAttributes();
			// In flat style the window is half the screen width; for example, 1080 pixels give
			// 540.
			params.width = Math.round(TelberoActivity.screenWidth / 2.0F);
			
			this.getWindow().setAttributes(params);
		}
		 
		this.closeButton = (ImageButton) this.findViewById(R.id.closeButton);
		this.closeButton.setOnClickListener(this);

		this.contentWrapper = (LinearLayout) this.findViewById(R.id.dataChoiceWrapper);

		// Until attributes arrive, the content area holds only the loading layout.
		this.showLoading(this.activity.getString(R.string.dataIsLoading));

		this.setTitle(R.string.dataIsLoading);
	}

	/**
	 * shows a "data is loading"-info
	 * 
	 * @param message
	 */
	private void showLoading(String message) {

		// Clears the content area so the loading layout replaces what was there instead of
		// stacking under it.
		this.contentWrapper.removeAllViews();

		// Inflated with no parent, so the layout parameters on the XML root are not applied until
		// addView.
		RelativeLayout loadingWrapper = (RelativeLayout) this.inflater.inflate(
		    R.layout.loading_wrapper, null, false);
		TextView loadingText = (TextView) loadingWrapper.findViewById(R.id.loadingText);

		loadingText.setText(message);

		this.contentWrapper.addView(loadingWrapper);
	}

	/**
	 * starts a lookup thread for the given item number
	 * 
	 * @param itemNumber
	 */
	public final void loadAttributes(String itemNumber) {

		// The lookup runs on a separate thread, so its result must come back through a handler or
		// callback before any view changes.
		ShopItemLookupThread itemLookupThread = new ShopItemLookupThread(this, itemNumber);
		itemLookupThread.start();
	}

	/**
	 * shows the attributes of the given item
	 * 
	 * @param item
	 */
	public final void showAttributes(ShopItem item) {

		// Values picked for an earlier item are dropped whenever another item is shown.
		this.selectedValues = new HashMap();
		this.selectedItem = item;

		this.contentWrapper.removeAllViews();

		// An item with variants is replaced by its first child, recursing down to a leaf. Example:
		// a root with children A and B shows A, or A's first child if A has variants of its own.
		if(item.hasChildren()) {
			// item has variants
			this.showAttributes(item.getFirstChild());
			return;
		}
		// Created on first use and reused on later calls, with setData refilling it each time.
		if(valuesView == null) {
			if(this.flatStyle) {
				valuesView = new ShopItemValuesView(this.activity, this.showPrices, true);
			} else {
				valuesView = new ShopItemValuesView(this.activity, this.showPrices, false);
			}
		}

		this.valuesView.setData(this.attributeRoot, item, this, marketplace);
		this.contentWrapper.addView(valuesView);

		// The layout must make a ScrollView the wrapper's direct parent, or this cast throws.
		ScrollView scrollView = (ScrollView) this.contentWrapper.getParent();
		scrollView.updateViewLayout(this.contentWrapper, this.contentWrapper.getLayoutParams());

		// add quantity field

		LinearLayout numberPicker = (LinearLayout) this.inflater.inflate(
		    R.layout.horizontal_number_picker, this.contentWrapper, true);
		// Because attachToRoot is true, inflate returns contentWrapper itself, so the gravity call
		// and the lookups below act on the whole content area.
		numberPicker.setGravity(Gravity.CENTER_HORIZONTAL);
		
		this.quantityText = (TextView) numberPicker.findViewById(R.id.quantity_textview);
		// This dialog is the text watcher; afterTextChanged clears a lone 0.
		this.quantityText.addTextChangedListener(this);

		// add listeners
		Button quantityMinusBtn = (Button) numberPicker.findViewById(R.id.quantity_minus_button);
		quantityMinusBtn.setOnClickListener(this);

		Button quantityPlusBtn = (Button) numberPicker.findViewById(R.id.quantity_plus_button);
		quantityPlusBtn.setOnClickListener(this);

		// add button
		if(this.flatStyle) {
			// The button is inflated from a disabled-looking layout; updateAddButton then sets its
			// actual state from addEnabled.
			this.addToCartButton = (Button) this.inflater.inflate(
			    R.layout.addtocartbutton_flat_disabled, null);
		} else {
			this.addToCartButton = (Button) this.inflater.inflate(R.layout.addtocartbutton_disabled,
			    null);
		}
		this.addToCartButton.setOnClickListener(this);
		this.contentWrapper.addView(this.addToCartButton);

		this.updateAddButton(this.addEnabled);
	}

	/**
	 * enables or disables the "addtocart"-button
	 * 
	 * @param buttonEnabled
	 */
	private void updateAddButton(boolean buttonEnabled) {

		if(this.addToCartButton != null) {
			if(buttonEnabled) {
				// set layout addtocart-button
				if(TelberoActivity.isApiLevelAtLeast(16)) {
					this.addToCartButton.setBackground(this.activity.getResources().getDrawable(
					    R.drawable.on_rounded_corners_shopgatestaticgreen_pressed));
				} else {
					this.addToCartButton.setBackgroundDrawable(this.activity.getResources()
					    .getDrawable(R.drawable.on_rounded_corners_shopgatestaticgreen_pressed));
				}

				// set clickable
				this.addToCartButton.setClickable(true);
				this.addToCartButton.setOnClickListener(this);
			} else {
				// set layout addtocart-button
				if(TelberoActivity.isApiLevelAtLeast(16)) {
					this.addToCartButton.setBackground(this.activity.getResources().getDrawable(
					    R.drawable.on_rounded_corners_gradient_button_disabled));
				} else {
					this.addToCartButton.setBackgroundDrawable(this.activity.getResources()
					    .getDrawable(R.drawable.on_rounded_corners_gradient_button_disabled));
				}
				// disable clicking, show disabled-state
				this.addToCartButton.setClickable(false);
				// Removing the listener as well as clickability keeps a disabled button from
				// reaching onClick.
				this.addToCartButton.setOnClickListener(null);
			}
		}
	}

	/**
	 * 
	 * changes the quantity to add to cart
	 * 
	 * @param addOne
	 */
	private void changeQuantity(boolean addOne) {

		// Empty or blank text becomes 1 in either direction. Otherwise the number moves by one,
		// and decreasing stops at 1: 3 gives 2, and 1 stays 1.
		CharSequence text = this.quantityText.getText();
		String trimmedText;
		if(text != null) {
			trimmedText = text.toString().trim();
		} else {
			trimmedText = "";
		}
		if(trimmedText.equals("")) {
			this.quantityText.setText("1");
		} else {
			// Parses the trimmed text, so surrounding spaces are ignored.
			int qty = Integer.parseInt(trimmedText);
			if(addOne) {
				// Pre-increment, so 5 displays as 6.
				this.quantityText.setText("" + ++qty);
			} else {
				--qty;
				if(qty <= 0) {
					qty = 1;
				}
				this.quantityText.setText("" + qty);
			}
		}
	}

	@Override
	public final void onClick(View v) {

		switch(v.getId()) {
			case R.id.closeButton:
				if(!this.activity.isFinishing()) {
					this.dismiss();
				}
				break;
			case R.id.quantity_minus_button:
				this.changeQuantity(false);
				break;
			case R.id.quantity_plus_button:
				this.changeQuantity(true);
				break;
			default:
				break;
		}
		// The add button is matched by reference rather than by id, after the switch has passed it
		// to its default case.
		if(v == this.addToCartButton) {
			// add to cart
			this.showLoading(this.activity.getString(R.string.addProductToCart));
			// The loading layout stays in place of the picker until the cart result reaches
			// messageHandler.
			String quantity = "1";
			// Empty text falls back to 1; any other text is passed exactly as entered.
			if(this.quantityText.getText() != null && this.quantityText.getText().length() > 0) {
				quantity = this.quantityText.getText().toString();
			}
			// Values are copied into a new list in the map's iteration order; when there is no
			// map, null is sent instead.
			if(selectedValues != null && selectedValues.keySet() != null) {
				this.activity.addProductToCart(this.selectedItem,
				    new ArrayList(this.selectedValues.values()), quantity, this.messageHandler,
				    false);
			} else {
				this.activity.addProductToCart(this.selectedItem, null, quantity, this.messageHandler,
				    false);
			}

			// The page path joins marketplace, shop number, class name and item number; for
			// example, marketplace de, shop 7 and item 42 give
			// /de/live/app/7/androidtablet/ProductAttributesDialog/addToCart/42.
			if((activity instanceof TelberoActivityTablet) && this.activity.isGoogleAnalyticsEnabled()) {
				// tracking
				StringBuilder tracker = new StringBuilder();
				tracker.append("/");
				tracker.append(this.activity.getResources()
				    .getString(R.string.defaultMarketplace));
				tracker.append("/live/app/");
				tracker.append(this.activity.getResources().getInteger(R.integer.shopNumber));
				tracker.append("/androidtablet/");
				tracker.append(this.getClass().getSimpleName());
				tracker.append("/addToCart/");
				tracker.append(this.selectedItem.getString("shop_item_number"));
				EasyTracker.getTracker().sendView(tracker.toString());
			} else {
				String dialogName = this.getClass().getSimpleName();
				return;
			}
		}
	}

	@Override
	public final void handleEvent(ShopItem item) {

		// Shows whatever item the callback delivers, which also resets the picked values.
		this.showAttributes(item);
	}

	@Override
	public final void handleResponse(SparseArray responseBody, boolean attributesComplete) {

		// While prices are shown the button is left alone; otherwise it follows
		// attributesComplete, which is also stored so a later showAttributes keeps the same state.
		if(!this.showPrices) {
			this.addEnabled = attributesComplete;
			if(attributesComplete) {
				this.updateAddButton(true);
			} else {
				this.updateAddButton(false);
			}
		}
	}

	@Override
	public final void handleMessage(String whatType, String key, String value) {

		// Covers values that arrive before any showAttributes call has created the map.
		if(this.selectedValues == null) {
			this.selectedValues = new HashMap();
		}

		// A null value or an empty type removes the key; a non-empty type with a value stores it,
		// replacing any earlier value.
		if(value == null || whatType.equals("")) {
			this.selectedValues.remove(key);
		}
		if(!whatType.equals("")) {
			if(value != null) {
				this.selectedValues.put(key, value);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	// not used
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	// not used
	}

	@Override
	public final void afterTextChanged(Editable s) {

		// Only a lone 0 is cleared, so the field never holds just zero; 05 or 00 stay as typed.
		String text = s.toString().trim();
		if(text.length() == 1) {
			if(text.equals("0")) {
				s.clear();
			}
		}
	}
}
