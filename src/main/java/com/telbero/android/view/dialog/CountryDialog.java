/*
 * Country picker dialog that fills a radio group with one button per distinct label in the
 * activity's country map, checks the button matching the previous value and passes clicks to the
 * activity's shared radio listener. Each showCountryList call rebuilds the content from scratch.
 * Closing by the button or by back clears that listener's target view before dismissing.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class CountryDialog extends Dialog implements View.OnClickListener, Cacheable {
	private ImageButton closeButton;
	private TextView titleView;
	private TelberoActivity activity;

	public CountryDialog(TelberoActivity activity) {
		super(activity, R.style.DialogNoTitleTheme);
		this.activity = activity;
	}

	/**
	 * -1 is simply a list id other than 351, so the previous selection is read from getCountryId.
	 */
	public final void showDefaultCountries() {
		showCountryList(-1);
	}
	public final void showCountryList (final int countryListId) {
		this.setContentView(R.layout.delivery_country_list);
		titleView = (TextView)findViewById(R.id.dialogTitle);
		closeButton = (ImageButton)findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		titleView.setText(activity.getResources().getString(R.string.user_country));

		int baseId = 0;

		String oldCode;
		// restore the previous selection
		if (countryListId==351) {
			oldCode = activity.getCountryText();
		} else {
			oldCode = activity.getCountryId();
		}

		RadioGroup currentChoiceGroup = (RadioGroup)findViewById(R.id.deliveryCountryWrapper);
		currentChoiceGroup.clearCheck();
		currentChoiceGroup.removeAllViews();
		// The list is 90% of the display width, truncated: a 1080 px display gives 972 px.
		int width = (int)(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()*0.9);
		currentChoiceGroup.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		ArrayList stateOrder = new ArrayList();

		final float density = activity.getResources().getDisplayMetrics().density;

		LayoutInflater vi = this.getLayoutInflater();
		// country keys mapped to their labels
		Set selectableItems;
		// With no map the method returns after the group was emptied, leaving only the title and
		// close button.
		if (activity.countryMap!=null) {
			selectableItems = activity.countryMap.keySet();
		} else {
			return;
		}
		for (Iterator it=selectableItems.iterator(); it.hasNext();) {

			final RadioButton child = (RadioButton)vi.inflate(R.layout.delivery_country_list_item, currentChoiceGroup, false);

			// Ids are taken before the duplicate check, so a skipped label leaves a gap in the id
			// sequence.
			child.setId(baseId++);
			child.setOnClickListener(activity.countyRadioListener);
			child.setTextColor(activity.getResources().getColor(R.color.black));

			final String key = (String)it.next();
			final String currentLabel = (String)activity.countryMap.get(key);
			// Only the first key seen for each label gets a button, and that button's tag carries
			// the key.
			if (!stateOrder.contains(currentLabel)) {
				child.setText(currentLabel);
				child.setTag(key);
				// The previous value is compared with the label, not the key; RadioButton.toggle
				// only ever checks a button, never unchecks one.
				if (oldCode.equals(currentLabel)) {
					child.toggle();
				}
				// Adds 10 dp of left padding rounded to pixels: density 1.5 gives (int)15.5 = 15
				// px.
				child.setPadding(child.getPaddingLeft()+(int)(10 * density + 0.5f), child.getPaddingTop(), child.getPaddingRight(), child.getPaddingBottom());
				currentChoiceGroup.addView(child);
				stateOrder.add(currentLabel);
			}
		}
	}

	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.closeButton:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public final void onBackPressed() {
		// The close button is routed here from onClick, so both ways out leave the listener's
		// target unset.
		activity.countyRadioListener.setTargetView(null);
		this.dismiss();
	}
}
