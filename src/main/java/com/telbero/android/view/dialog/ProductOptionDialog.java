/*
 * Choice dialog that runs in one of three modes: a priced option list (mode 1), attribute values
 * for one level (mode 2) or a free text field (mode 3). onCreate inflates the layout and captures
 * the choice wrapper's layout params, which every later radio group reuses, so a show method may
 * only be called once the dialog has been created. Each show method stores the callback, sets the
 * title and fills the wrapper. onClick then reports the pick through handleResponse, handleEvent
 * or handleMessage and dismisses unless the activity is finishing.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.callback.ResponseCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ItemOptionValue;
import com.telbero.android.model.ShopItem;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class ProductOptionDialog extends Dialog implements View.OnClickListener, Cacheable {
	private ResponseCallback callback;
	private CharSequence currencySymbol;
	/**
	 * how to display a single item
	 */
	private FrameLayout.LayoutParams p;
	private LinearLayout choiceWrapper;
	/**
	 * Radio group built for each attribute level, keyed attribute_1, attribute_2 and so on; a
	 * later build for the same level replaces the entry.
	 */
	private HashMap attributeGroups;
	private Button okButton;
	private EditText inputField;
	/**
	 * Set by the show method that ran last: 1 for options, 2 for attributes, 3 for free text;
	 * onClick branches on it.
	 */
	private int mode = 0;
	private ImageButton closeButton;
	private String inputKey;
	private boolean showPriceDifference;
	private ShopItem attributeSource;
	/**
	 * This is the caller's map itself, not a copy, so attribute clicks write the chosen value into
	 * it.
	 */
	private HashMap selectedAttributes;
	private final float density;
	private TelberoActivity activity;

	public ProductOptionDialog(TelberoActivity context, boolean showPriceDifference) {
		super(context);
		this.activity = context;
		this.density = activity.getResources().getDisplayMetrics().density;
		// Currency and density are read once here and used for every price label and padding.
		currencySymbol = activity.getCurrencyId();
		this.showPriceDifference = showPriceDifference;
	}

	@Override
	public final void onCreate (final Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		this.requestWindowFeature (Window.FEATURE_NO_TITLE);
		this.setContentView (R.layout.choose_product_attributes_dialog_layout);

		closeButton = (ImageButton)findViewById(R.id.closeButton);
	    closeButton.setOnClickListener(this);
	    // INVISIBLE hides the button but keeps its layout space.
	    closeButton.setVisibility(View.INVISIBLE);

	 // add the rules! once here, everyone shall apply
		choiceWrapper = (LinearLayout) findViewById (R.id.dataChoiceWrapper);
		// The wrapper is emptied once here; the show methods only append to it.
		choiceWrapper.removeAllViews();
		p = (FrameLayout.LayoutParams) choiceWrapper.getLayoutParams();
		int externalPadding = PriceUtils.dpToPx(density, 10);
		p.setMargins(externalPadding, 0, externalPadding, externalPadding);
	}

	private void setDialogTitle(final String title){
		final TextView titleView = (TextView)findViewById(R.id.dialogTitle);
	    titleView.setText(title);
	}

	public final void showFreeTextInput (final ResponseCallback callback, final String inputLabel, final String code, final String previousValue) {
		inputKey = code;
		this.setDialogTitle(inputLabel);
		this.callback = callback;
		mode = 3;

		// Given a root, inflate attaches the layout to the wrapper and returns the wrapper, so the
		// lookups below search all of it.
		final View newAdd = View.inflate (activity.getBaseContext (), R.layout.dialog_freetext2, choiceWrapper);
		this.inputField = (EditText) newAdd.findViewById (R.id.inputTextField);
		this.okButton = (Button) newAdd.findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		if (previousValue != null) {
			this.inputField.setText (previousValue);
			// Puts the cursor after the previous text.
			this.inputField.setSelection (previousValue.length ());
		}
	}

	public final void showAttributeOptions (final ShopItem item, final int level, final ArrayList allKeys, final HashMap allOptions, final CharSequence selectedKey, final ResponseCallback callback) {
		mode = 2;
		this.callback = callback;
		this.attributeSource = item;
		this.selectedAttributes = allOptions;

		//set the title for the attribute
		final CharSequence title = attributeSource.getString("attribute_" + (level + 1));
		// level is zero-based, so level 0 reads its title from attribute_1. The sort below
		// reorders the caller's list in place.
		this.setDialogTitle((String)title);

		// get all of the available attribute options (unfiltered)
		Collections.sort (allKeys);
		// find the way to the deepest possible option at the current configuration
		final ArrayList deepestAttributeOptionsInThisBranch = attributeSource.findValuesMatching ("attribute_" + (level + 1), allOptions);
		// add all possible options (some of them won't be possible!!)
		addAttributeButtons (allKeys, deepestAttributeOptionsInThisBranch, level, selectedKey);
	}

	private void addAttributeButtons (final ArrayList allKeys, final ArrayList deepestOptionsInThisBranch, final int level, final CharSequence selectedKey) {
		// save the radio group after this is done, so it can be reused later on!
		if (attributeGroups == null) {
			attributeGroups = new HashMap();
		}

		final RadioGroup currentChoiceGroup = this.createOptionGroup ();

		final int numKeys = allKeys.size ();
		for (int i = 0; i < numKeys; i++) {
			// Inflating into the group appends one button, and the group starts empty, so
			// getChildAt(i) returns the button just added.
			View.inflate (activity.getBaseContext(), R.layout.delivery_country_list_item, currentChoiceGroup);
			final CharSequence key = (CharSequence)allKeys.get (i);

			// identify by a set of variables
			final HashMap attributeKey = new HashMap();
			attributeKey.put ("attributeType", "attribute_"+ (level + 1));
			attributeKey.put ("attributeValue", key.toString ());

			final RadioButton child = (RadioButton)currentChoiceGroup.getChildAt (i);

			child.setId (i);
			// Values not reachable from the current selection get a semi-transparent red and the
			// rest green; when nothing is reachable, every value is green.
			if (!deepestOptionsInThisBranch.contains (key) && deepestOptionsInThisBranch.size () > 0) {
				child.setTextColor (0xAAFF0000);
			} else {
				child.setTextColor (0xAA00AA00);
			}

			// The data tag carries the attribute type and value for onClick, and type 2 routes the
			// click to the attribute branch.
			child.setTag(R.id.data, attributeKey);
			child.setTag(R.id.type, 2); // attributes
			child.setPadding (child.getPaddingLeft () + (int)(10 * this.density + 0.5f), child.getPaddingTop (), child.getPaddingRight (), child.getPaddingBottom ());
			child.setText (key + " ");
	    	child.setOnClickListener (this);

	    	// restore any previous state
			if (selectedKey != null && selectedKey.equals(key.toString())) {
				// RadioButton.toggle only checks an unchecked button, so this never unchecks one.
				child.toggle ();
			}
		}

		this.attributeGroups.put ("attribute_" + (level + 1), currentChoiceGroup);
	}

	private RadioGroup createOptionGroup() {
		RadioGroup g = new RadioGroup (activity.getBaseContext ());
		g.setLayoutParams(p);
		// Each call appends another group, so groups stack in the order they were built.
		choiceWrapper.addView(g);
		g.clearCheck();
		return g;
	}

	@SuppressWarnings("boxing")
	public final void showOptionList (final ShopItem item, final String optionLabel, final ArrayList optionList, final HashMap activeOptions, final String optionKey, final ResponseCallback callback) {
		mode=1;
		this.callback=callback;
		this.attributeSource = item;

		this.setDialogTitle(optionLabel);
		this.addOptionButtons(optionList, optionKey, activeOptions);
	}

	private RadioGroup addOptionButtons (final ArrayList optionList, final String optionKey, final HashMap activeOptions) {

		int baseId = 0;

		final RadioGroup currentChoiceGroup = this.createOptionGroup();

	    final int numAmountOptions = optionList.size ();

	    // find pre-selection for showPriceDifference
	    String selectedAmount = "";
	    // The first pass sets selectedAmount to the amount of the active option. It stays empty if
	    // none is active, and then, until a preselected button replaces it, parsing fails and the
	    // price-difference text falls back to the bare name.
	    for(int i = 0; i < numAmountOptions; i++){
			ItemOptionValue opt = (ItemOptionValue)optionList.get(i);
			String selectedOptionId = opt.getString("shop_item_option_id");
			String selectedValueId = opt.getString("id");
			// An option counts as active when the active map holds a value for its option id with
			// the same value id.
			if (activeOptions != null && activeOptions.get(selectedOptionId) != null && TextUtils.equals(selectedValueId, ((ItemOptionValue)activeOptions.get(selectedOptionId)).getString("id"))) {
				selectedAmount = opt.getString("additional_amount_display");
				break;
			}
	    }

	    for(int i = 0; i < numAmountOptions; i++){
			ItemOptionValue opt = (ItemOptionValue)optionList.get(i);

			View.inflate (activity.getBaseContext(), R.layout.delivery_country_list_item, currentChoiceGroup);

			// find the corresponding item
			RadioButton child = (RadioButton)currentChoiceGroup.getChildAt (i);
			child.setTextColor(activity.getResources().getColor(R.color.black));
			String text = opt.getString("name");

			// Keys 1000 to 1003 hold the option key, option id, value id and formatted amount;
			// onClick passes this array unchanged to handleResponse.
			SparseArray optionData = new SparseArray();
			String selectedOptionId = opt.getString("shop_item_option_id");
			String selectedValueId = opt.getString("id");

			if (activeOptions != null && activeOptions.get(selectedOptionId) != null && TextUtils.equals(selectedValueId, ((ItemOptionValue)activeOptions.get(selectedOptionId)).getString("id"))) {
				child.setChecked(true);
			} else {
				child.setChecked(false);
			}

			String amount = opt.getString("additional_amount_display");
			amount = PriceUtils.formatCents(amount, currencySymbol);

			// save some data from the server
			optionData.put (1000, new String (optionKey));
			optionData.put (1001, selectedOptionId);
			optionData.put (1002, opt.getString("id"));
			optionData.put (1003, amount);

			child.setId (baseId ++);
			child.setTag(R.id.data, optionData);
			child.setTag(R.id.type, 1);

			double diff = 0;
			// A positive amount shows a plus before the formatted amount: 250 gives the name, then
			// a plus and the formatted 250. Zero, negative or unparsable amounts show no sign.
			try {
				diff = Double.parseDouble (opt.getString("additional_amount_display"));
				if (diff > 0) {
					child.setText(text + " (+ " + amount + ")");
				} else {
					child.setText(text + " (" + amount + ")");
				}
			} catch (RuntimeException e) {
				child.setText(text + " (" + amount + ")");
			}

	    	child.setOnClickListener(this);
			child.setPadding (child.getPaddingLeft () + (int)(10 * this.density + 0.5f), child.getPaddingTop (), child.getPaddingRight (), child.getPaddingBottom ());

			// preselect the previously active option
			if (this.attributeSource.getOption((String)optionData.get(1001)).getName().equals(selectedValueId)) {
				// When the item's option for this option id has a name equal to this value id, the
				// button is checked and its amount becomes the base for this and later price
				// differences.
				child.toggle();
				selectedAmount = opt.getString("additional_amount_display");
			}

			// Replaces the label with the name and the difference from the selected amount.
			// Selected 200 and this 350 give a diff of 150.0, formatted from the string 150.0; a
			// zero difference shows the name alone.
			if (this.showPriceDifference) {
				String itemAmount = opt.getString("additional_amount_display");
				String base = opt.getString("name");
				String diffText = "";

				if (child != null) {
					if (itemAmount != null && selectedAmount != null) {
						try {
							diff = Double.parseDouble(itemAmount) - Double.parseDouble(selectedAmount);
							diffText = PriceUtils.formatCents(String.valueOf(diff), currencySymbol);
						} catch (RuntimeException e) {
							child.setText(base);
							continue;
						}
						if (diff == 0) {
							child.setText(base);
						} else if (diff > 0) {
							child.setText(base + " (+" + diffText + ")");
						} else {
							child.setText(base + " (" + diffText + ")");
						}
					} else {
						child.setText(base);
					}
				}
			}
	    }

		return currentChoiceGroup;
	}

	@SuppressWarnings("boxing")
	public void onClick(final View v) {
		if (v.getId() == R.id.closeButton && !activity.isFinishing()) {
			this.dismiss();
			return;
		}

		// okButton exists only after showFreeTextInput, and outside mode 3 a press on it does
		// nothing.
		if (okButton != null && v == okButton) {
			if (mode == 3) { // free text input
				callback.handleMessage(inputField.getText().toString(), inputKey, null);
				if (!activity.isFinishing()) {
					this.dismiss();
				}
			}
		} else {
			if ((Integer)v.getTag(R.id.type) == 2) { // attributes
				final HashMap attribute = (HashMap)((Button)v).getTag(R.id.data);
				// Records the choice in the caller's map before asking the item for its best
				// matching child.
				selectedAttributes.put (attribute.get("attributeType"), attribute.get("attributeValue"));

				// the best item we can now get out of all the data we accumulated
				if (mode == 2) {
					callback.handleEvent(this.attributeSource.findBestChild (selectedAttributes, (String)attribute.get("attributeType"), (String)attribute.get("attributeValue")));
				}
				// If the activity is finishing, control falls through to the type 1 check, which a
				// type 2 button fails, so nothing more happens.
				if (!activity.isFinishing()) {
					this.dismiss();
					return;
				}
			}
			if ((Integer)v.getTag(R.id.type) == 1) { // options
				final SparseArray optionData = (SparseArray)v.getTag(R.id.data);
				// Passes the SparseArray built in addOptionButtons, plus the price-difference
				// flag, back to the caller.
				callback.handleResponse (optionData, showPriceDifference);
				if (!activity.isFinishing()) {
					this.dismiss();
				}
			}
		}
	}

}
