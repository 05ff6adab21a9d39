package com.telbero.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.ResponseCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.ItemCollection;
import com.telbero.android.model.ItemOptionValue;
import com.telbero.android.model.ResponseUpdater;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.dialog.LegalTextDialog;
import com.telbero.android.view.dialog.ProductOptionDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ShopItemValuesView extends LinearLayout implements View.OnClickListener, ResponseCallback, Cacheable {
	
	/**
	 * The product to be displayed in the details view
	 * 
	 * @see ShopItem
	 */
	ShopItem product;
	
	/**
	 * The variant we display in the details view
	 * Note: If the product has no variants, we internally set the variant = product
	 */
	ShopItem variant;
	
	/**
	 * Hash of attribute's values (to check, if we have to update the displayed value)
	 */
	public HashMap attributeValues;
	
	/**
	 * Option collections of the variant
	 * 
	 * @see ShopItem
	 */
	ArrayList options;
	
	/**
	 * Contains the lists of all selectable option values (of an item) sorted by option type.
	 */
	ArrayList optionValues;
	
	/**
	 * Reference to the current activity
	 */
	TelberoActivity activity;
	
	/**
	 * Distinct values of each attribute
	 */
	private ArrayList attributeLabels;
	
	/**
	 * Selected option values by option name
	 */
	HashMap selectedOptions;
	
	/**
	 * Receives the events and responses of this view
	 */
	ResponseCallback callback;
	
	/**
	 * The currency used to format prices
	 */
	private CharSequence title;
	
	/**
	 * Input fields generated dynamically
	 */
	LinkedList inputFields;

	private HashMap inputValues;
	
	int counter = 0;
	
	protected Handler handler = new ShopItemValuesHandler(this);
	
	/**
	 * Source id passed with the data
	 */
	String sourceId;
	
	/**
	 * Index of the option button whose selection is updated
	 */
	int selectedIndex = 0;

	/**
	 * Index of the first option button: the attribute buttons come before them
	 */
	int firstOptionRow = 0;
	
	/**
	 * If set, option buttons show their first value instead of the selection prompt
	 */
	boolean editable;
	
	/**
	 * Option Click Listener
	 */
	private OnClickListener optionClickListener = new ShopItemOptionClickListener(this);
	
	Dialog dialog;
	
	/**
	 * Use flat button backgrounds
	 */
	private boolean flatStyle;
	
	/**
	 * Prepares the view for data
	 * 
	 * @param c The context of the current activity
	 */
	public ShopItemValuesView(Context c) {
		this(c, false);
	}
	
	/**
	 * Prepares the view for data
	 * 
	 * @param c The context of the current activity
	 */
	public ShopItemValuesView(Context c, boolean editable) {
		this(c, editable, false);
	}
	
	/**
	 * Prepares the view for data
	 * 
	 * @param context The context of the current activity
	 */
	public ShopItemValuesView(Context context, boolean editable, boolean flatStyle) {
		super(context);
		// The context must be a TelberoActivity; any other context fails with a
		// ClassCastException here.
		activity = (TelberoActivity) context;
		// The currency id is kept in title and passed to PriceUtils.formatCents when input field
		// surcharges are shown.
		title = activity.getCurrencyId();
		setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		setOrientation(VERTICAL);
		this.editable = editable;
		this.flatStyle = flatStyle;
	}
	
	/**
	 * Sets the data (values) of the different (product) details
	 * 
	 * @param productData The product data
	 * @param chosenVariant The chosen variant, or null to use the product itself
	 * @param callback Receives the events of this view
	 * @param sourceId The source id
	 * 
	 */
	public void setData(ShopItem productData, ShopItem chosenVariant, ResponseCallback callback, String sourceId) {

		// Every call rebuilds the view from scratch, so setData can be called again when the
		// chosen variant changes.
		removeAllViews();
		
		// Without a chosen variant the product itself is used as variant
		if (chosenVariant == null)
			chosenVariant = productData;
			
		this.sourceId = sourceId;
		this.product = productData;
		this.variant = chosenVariant;
		this.callback = callback;
		// Stored input texts are reset for each new data set, so text typed for an earlier variant
		// is not shown again.
		inputValues = new HashMap();
		
		// Attribute buttons
		if (this.product != null && this.product.hasChildren())
			buildAttributeButtons();
		
		// Option buttons
		if (this.variant.hasOptions())
			buildOptionButtons();
		
		// if input fields are displayed in the details view
		if(this.variant.hasInputFields())
			buildInputFields();
		
	}

	/**
	 * Builds the input fields of the variant
	 */
	private void buildInputFields() {
		// The map is recreated here, so the containsKey lookup below never finds a value on this
		// build.
		inputValues = new HashMap();
		inputFields = new LinkedList();
		LinkedList inputFieldList = variant.getInputFieldList();
		for(int i = 0; i < inputFieldList.size(); i++) {
			
			final ResponseUpdater currentFieldData = (ResponseUpdater)inputFieldList.get(i);
			
			RelativeLayout inputB = (RelativeLayout)(View.inflate(activity, R.layout.product_details_input_field, null));
			
			ViewGroup editFieldContainer = (ViewGroup)inputB.findViewById(R.id.editFieldContainer);
			
			TextView inputName = (TextView)inputB.findViewById(R.id.inputName);
			ImageView infoTextIcon = (ImageView)inputB.findViewById(R.id.infoTextIcon);
			
			final String additionalAmount = currentFieldData.getString("additional_amount_display");
			// A surcharge display value of "0" or blank is treated as no surcharge, and only the
			// label is shown.
			if(additionalAmount != null && !additionalAmount.trim().equals("") && !additionalAmount.trim().equals("0")) {
				String formatedAmount = PriceUtils.formatCents(additionalAmount, title);
				inputName.setText( currentFieldData.getString("label") + " ("+ formatedAmount +")" );
			} else inputName.setText( currentFieldData.getString("label") );
			
			// The current input text
			TextView inputText = (TextView)inputB.findViewById(R.id.inputText);
			// Set the current text to the TextView if already stored
			if(inputValues.containsKey(currentFieldData.getString( "id" ))) inputText.setText((CharSequence)inputValues.get( currentFieldData.getString( "id" ))); 
			
			if (currentFieldData.getString( "is_required" ) != null && currentFieldData.getString( "is_required" ).equals("1"))  {
				inputText.setHint( getResources().getString(R.string.fill_field_required )); 
				inputText.setHintTextColor(getResources().getColor(R.color.red));
			}
			else inputText.setHint(getResources().getString(R.string.fill_field_optional ));
			
			// If there is an infotext, we show a little "i" icon, clicking on it shows the infotext
			if(currentFieldData.getString( "infotext" ) != null && !currentFieldData.getString( "infotext" ).trim().equals("")) {
				// When the info icon is visible, the edit area keeps a 30 dp right margin, scaled
				// for density, so the icon does not cover it.
				RelativeLayout.LayoutParams rllayoutParms = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				final int maxMargin = PriceUtils.scaleForDensity(30, TelberoActivity.densityDpi);
				rllayoutParms.rightMargin = maxMargin;
				editFieldContainer.setLayoutParams(rllayoutParms);
				infoTextIcon.setVisibility(View.VISIBLE);
			}
			// otherwise it is hidden
			else
				infoTextIcon.setVisibility(View.GONE);
			
			// Click listeners and tags pattern
			infoTextIcon.setTag(currentFieldData);
			infoTextIcon.setOnClickListener(this); // View to show infotext
			editFieldContainer.setOnClickListener(this); // View used for editing text
			
			// Store a collection of edit text views within their input field container
			ShopItemViewHolder tag = new ShopItemViewHolder(this);
			tag.priceView = inputText;
			tag.subtitle = currentFieldData.getString( "label" );
			tag.title = currentFieldData.getString("id");
			editFieldContainer.setTag(tag);
			// inputFields is searched by id in handleMessage, so each field id should be unique
			// within a variant.
			inputFields.add(editFieldContainer);

			addView(inputB);
		}
		
	}
	
	/**
	 * Builds the attribute views of the item
	 */
	private void buildAttributeButtons() {
		
		int attributeCount = this.product.countAttributes();
		
		if(attributeLabels == null)
			attributeLabels = new ArrayList();
		if (attributeValues == null)
			attributeValues = new HashMap();
		
		// Clearing the children here is required because getChildAt(i) below assumes the i-th
		// inflated button is child i.
		removeAllViews();

		// Has children, if a product has more than one variants
		if (this.product.getChildCount() > 0) {
			
			for (int i=0; i<attributeCount; i++) {
				// Attributes are numbered from 1, so index i maps to the key "attribute_" + (i +
				// 1), for example i = 0 gives "attribute_1".
				View.inflate(this.activity.getBaseContext(), R.layout.productdetails_attribute_button, this);
				
				Bundle bundle = new Bundle();
				bundle.putInt("attributeID", i);
				bundle.putString("buttonType","attributeButton");
				bundle.putString("attributeValue", variant.getString("attribute_"+(i+1)));
				RelativeLayout rl = (RelativeLayout)getChildAt(i);
				String keyName = "attribute_" + (i + 1);
				rl.setTag(bundle);
				TextView tV1 = (TextView)rl.findViewById(R.id.attribute_type);
				tV1.setText(product.getString("attribute_"+(i+1)));
				
				TextView tV2 = (TextView)rl.findViewById(R.id.attribute_value);
				tV2.setText(variant.getString(keyName));
				
				// Current attribute value, compared with the stored one below
				String attributeValue = variant.getString(keyName);
				
				// Background design
				if(flatStyle)
					rl.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.on_rounded_corners_flat_button_pressed));
				else
					rl.setBackgroundResource(R.drawable.on_rounded_corners_gradient_white_to_gray_pressed);
				rl.setOnClickListener(optionClickListener);
				// Animation: If the attribute value has changed, we visually blip it
				if (attributeValues.containsKey(keyName) && !((String)attributeValues.get(keyName)).equals(attributeValue)) {
				
					Animation anim = AnimationUtils.loadAnimation(this.activity.getBaseContext(), R.anim.pulsieren_5);
					TextColorAnimationListener animListener = new TextColorAnimationListener(this, tV2);
					anim.setAnimationListener(animListener);
					tV2.startAnimation(anim);				
				}
				
				// The value is stored after the comparison, so the next rebuild compares against
				// the value shown now.
				attributeValues.put(keyName, variant.getString(keyName));
				
				if(i > 0) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2);
					lp.setMargins(0,15,0,15);
					rl.setLayoutParams(lp);
				} else rl.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
				
				// attributeLabels is never cleared, so every rebuild appends the distinct values
				// again.
				attributeLabels.add(product.getDistinctValues("attribute_"+(i+1)));
				this.setVisibility(View.VISIBLE);
			}
		
		} else { // without children the attributes are only shown statically
			// Without child variants, the rows are built from the variant's own attribute count
			// rather than the product's.
			attributeCount = variant.countAttributes();
			removeAllViews();
			for (int i=0; i< attributeCount; i++) {
				View.inflate(this.activity.getBaseContext(), R.layout.product_details_content, this);
				RelativeLayout rl = (RelativeLayout)getChildAt(i);
				
				TextView tV1 = (TextView)rl.getChildAt(0);
				TextView tV2 = (TextView)rl.getChildAt(1);
				tV1.setText(product.getString("attribute_"+(i+1)));
				tV2.setText(variant.getString("attribute_"+(i+1)));
			}
			this.setBackgroundColor(getResources().getColor(R.color.white));
			this.setPadding(0, 0, 0, 25);
			((LinearLayout.LayoutParams)this.getLayoutParams()).setMargins(0, 15, 0, 15);
			
			this.setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * Builds one button per option of the variant
	 */
	private void buildOptionButtons() {
		
		if(selectedOptions == null)
			selectedOptions = new HashMap();
		
		// Option buttons are added after any attribute buttons.
		firstOptionRow = getChildCount();
		options = variant.getOptionList();
		optionValues = new ArrayList();
		// Lists per option
		for(int i=0; i<options.size(); i++) {
			ItemCollection oc = (ItemCollection)options.get(i);
			optionValues.add(oc.getItemsSorted());
			// Each option must have at least one value, because the first sorted value is read
			// unconditionally.
			ItemOptionValue io = (ItemOptionValue)((ArrayList)optionValues.get(i)).get(0);
			oc.setName(io.getId());
			
			// Construct bundle array
			Bundle bundle = new Bundle();
			bundle.putString("buttonType", "optionButton");
			bundle.putInt("optionID", i);
			
			View.inflate(this.activity.getBaseContext(), R.layout.productdetails_attribute_button, this);
			RelativeLayout rl = (RelativeLayout)getChildAt(firstOptionRow + i);
			// Background design
			if(this.flatStyle)
				rl.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.on_rounded_corners_flat_button_pressed));
			rl.setTag(bundle);
			
			String curOptionName = PriceUtils.wrapText(oc.getString("name"));
			
			TextView tV1 = (TextView)rl.findViewById(R.id.attribute_type);
			tV1.setText(curOptionName+"  ");
			TextView tV2 = (TextView)rl.findViewById(R.id.attribute_value);
			if(editable)
				tV2.setText(io.getString("name"));
			else tV2.setText(activity.getResources().getString(R.string.pleaseSelectOption));
			rl.setOnClickListener(optionClickListener);
			
			// Spacing between the buttons
			if(i > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2);
				lp.setMargins(0,15,0,15);
				rl.setLayoutParams(lp);
			} else rl.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
		}
		// Re-check, if all options have been selected
		callback.handleResponse(null, allOptionsSelected());
	}
	
	/**
	 * Checks, if all options have valid values
	 * 
	 * @return TRUE if all options selected, FALSE if not
	 */
	private boolean allOptionsSelected() {
		options = variant.getOptionList();
		String value=null;
		
		// Iterate through all available options
		for(int i=0; i<options.size(); i++) {
			
			// An option counts as unselected only while its button text still equals the
			// pleaseSelectOption prompt, compared without regard to case.
			RelativeLayout current = (RelativeLayout)getChildAt(firstOptionRow + i);
			if(current != null) {
				TextView attrV = (TextView)current.findViewById(R.id.attribute_value);
				CharSequence valueChars = attrV.getText();
				value = activity.getResources().getString(R.string.pleaseSelectOption);
				// An option still shows the selection prompt
				if(valueChars != null && valueChars.toString().equalsIgnoreCase(value)) 
					return false;
			}
			
		}
		return true;
	}
	
	@Override
	public final void handleEvent(ShopItem item) {
		callback.handleEvent(item);
	}
	
	/**
	 * Handles if there is a change in the option selection of a
	 * product
	 */
	@Override
	public final void handleResponse(SparseArray response, boolean code) {
		
		// Key 1001 holds the option name and key 1002 holds the chosen value; both keys are read
		// without a null check.
		product.getOption((String) response.get(1001)).setName((String) response.get(1002));
		// Update the option values in the ProductOptionsView
		ItemCollection icollection = product.getOption((String) response.get(1001));
		ItemOptionValue iOptionValue = icollection.getItem( (String) response.get(1002) );
		
		// Needed for updating the shopping cart
		selectedOptions.put(response.get(1001), iOptionValue);
		
		String curOptionName =  PriceUtils.wrapText( icollection.getString("name") );
		
		((TextView) ((RelativeLayout)getChildAt(firstOptionRow + selectedIndex)).findViewById(R.id.attribute_type)).setText( curOptionName );
		((TextView) ((RelativeLayout)getChildAt(firstOptionRow + selectedIndex)).findViewById(R.id.attribute_value)).setText( iOptionValue.getString("name") );
		callback.handleResponse(response, allOptionsSelected());
	}
	
	/**
	 * Handles text entered for an input field
	 */
	@Override
	public final void handleMessage(String message, String tag, String tag2) {
		// An empty message clears the field: the callback is told first, and then the matching
		// view text is emptied.
		if(message.equals("")) {
			callback.handleMessage(message, tag, null);
			for(Iterator eit = inputFields.iterator(); eit.hasNext();) {
				ViewGroup editFieldView = (ViewGroup)eit.next();
				ShopItemViewHolder eftag = (ShopItemViewHolder)editFieldView.getTag();
				if(eftag.title.equals(tag)) {
					eftag.priceView.setText(message); 
					break;
				}
			}
		} else {
			// Non-empty text is stored and saved on a background thread only while the activity is
			// still alive.
			if(!activity.isFinishing()) {
				inputValues.put(tag, message);
				new ShopItemTextSender(this, tag, message).start();
			}
		}
		
	}
	
	/**
	 * Handle clicks on the input fields
	 * This will bring up a dialog where the user can enter text/values
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.editFieldContainer:
			ShopItemViewHolder tag = (ShopItemViewHolder)v.getTag();
			final ProductOptionDialog optionDialog = new ProductOptionDialog(activity, editable);
			optionDialog.show();
			// The dialog is shown before the text input is set up, and it is pre-filled with the
			// field's current text.
			optionDialog.showFreeTextInput(this, tag.subtitle, tag.title, tag.priceView.getText().toString());
			// Show the keyboard together with the dialog
			optionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		break;
		case R.id.infoTextIcon:
			final ResponseUpdater ctd = (ResponseUpdater)v.getTag();
			if(ctd != null) {
				final String label = ctd.getString("label");
				final String infotext = ctd.getString("infotext"); 
				if(label != null && infotext != null) {
					final ContentTexts texts = new ContentTexts();
					texts.setValue("text", infotext);
					texts.setValue("title", label);
					// The info text is shown in a legal text dialog, with the field label as its
					// title.
					final LegalTextDialog legalTextDialog = new LegalTextDialog(activity, texts, -1);
					legalTextDialog.show();
				}
			}
		break;
		default:
		}
	}

}
