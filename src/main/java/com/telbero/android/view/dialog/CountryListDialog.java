/*
 * Shows the user's saved shipping addresses as a single-choice radio list, despite the country
 * naming. The constructors copy the address list, the pre-selected index and an item click
 * listener from the creating CartPage or CashpointCheckout. populateCountries must be called
 * before showing, since it sets the content view and builds one RadioButton per address. Taps on
 * entries go to the parent's listener, while this dialog only handles its own close button.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.model.ShippingAddress;
import com.telbero.android.view.CartPage;
import com.telbero.android.view.CashpointCheckout;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;

/**
 * Dialog, welcher die Lieferadressen zur Auswahl anzeigt.
 *
 */
public final class CountryListDialog extends Dialog implements View.OnClickListener {

	private TelberoActivity activity;
	private View.OnClickListener itemClickListener;
	/**
	 * Index of the entry that starts checked; an index outside the list leaves every entry
	 * unchecked.
	 */
	private int selectedIndex = 0;
	/**
	 * Holds ShippingAddress objects, cast per entry in populateCountries.
	 */
	private ArrayList countries;
	private ImageButton closeButton;
	private TextView titleView;

	/**
	 * Konstruktor
	 * @param parent Instanz der {@link com.telbero.android.view.CartPage}, welche die Dialoginstanz erzeugte
	 */
	public CountryListDialog(CartPage parent, int selectedIndex) {
		super(parent, R.style.DialogNoTitleTheme);
		activity = parent;
		this.countries = parent.shippingAddresses;
		this.selectedIndex = selectedIndex;
		itemClickListener = parent.shopClickListener; 
	}

	/**
	 * Konstruktor
	 * @param parent Instanz der {@link com.telbero.android.view.CashpointCheckout}, welche die Dialoginstanz erzeugte
	 */
	public CountryListDialog(CashpointCheckout parent, int selectedIndex) {
		super(parent, R.style.DialogNoTitleTheme);
		activity = parent;
		this.countries = parent.items;
		this.selectedIndex = selectedIndex;
		itemClickListener = parent.secondaryClickListener;
	}

	/**
	 * Fuellt die Liste mit den Lieferadressen aus.
	 */
	public final void populateCountries() {

		// Later calls repeat the lookups, and clearing the group on 72-73 rebuilds the list
		// instead of appending to it.
		setContentView(R.layout.delivery_country_list);
		
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		titleView = (TextView) findViewById(R.id.dialogTitle);
		closeButton.setOnClickListener(this);
		
		titleView.setText(activity.getResources().getString(R.string.user_country));
		
		RadioGroup list = (RadioGroup) findViewById(R.id.deliveryCountryWrapper);
		list.clearCheck();
		list.removeAllViews();
		
		double multiplier = 0.9;
		
		// The group takes 90% of the screen width, e.g. 480 px gives Math.round(432.0) = 432 px.
		int newWidth = (int) Math.round(TelberoActivity.screenWidth * multiplier);				
		list.setLayoutParams(new LinearLayout.LayoutParams(newWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		final float scale = activity.getResources().getDisplayMetrics().density;
		
		LayoutInflater factory = getLayoutInflater();

		// With a null list the group stays empty.
		if(countries != null) {
	        for(int i = 0; i < countries.size(); i++) {
	
	        	RadioButton newCountry = (RadioButton) factory.inflate(R.layout.delivery_country_list_item, list, false);
	        	// The button id is the list index, so the parent's listener can read the chosen
	        	// position from view.getId().
	        	newCountry.setId(i);
	
	        	newCountry.setTextColor(activity.getResources().getColor(R.color.black));
	        	
	        	newCountry.setOnClickListener(itemClickListener);
        	
			ShippingAddress shippingAddress = (ShippingAddress) countries.get(i);
			
			String countryCode = shippingAddress.getString("country_id");
			String street = shippingAddress.getString("street");
			// Default city line is "zipcode city", e.g. "10115 Berlin".
			String city = shippingAddress.getString("zipcode") + " " + shippingAddress.getString("city");
			
			// Ist es ein amerikanischer Staat?
			if(countryCode.equalsIgnoreCase("US") || countryCode.equalsIgnoreCase("USD")) {
				// Falls state_id gesetzt ist, wird es nach der Stadt angezeigt
				String stateString = "";
				String state = shippingAddress.getString("state_id");
				// A literal "null" string is treated like a missing state.
				if(state != null && !state.equals("null") && !state.equals("")){
					stateString = state + " ";
				}
				// US entries use "city state zipcode", e.g. "Austin TX 73301", or "Austin 73301"
				// without a state.
				city = shippingAddress.getString("city") + " " + stateString + shippingAddress.getString("zipcode");
			}
			
			// Zweite Addresszeile anhaengen
			String street2 = shippingAddress.getString("street_2");
			if(street2 != null && street2.trim().length() > 0 && !street2.equals("null")) {
				street += " " + street2;
			}
			
			newCountry.setText((shippingAddress.getString("first_name") + " " + shippingAddress.getString("surname") + "\n" + street + "\n" + city + "\n(" + TelberoActivity.getCountryName(countryCode) + ")\n"));
			// The tag carries the raw country code for the click listener.
			newCountry.setTag(countryCode);
			
			if(i == selectedIndex) {
				newCountry.toggle();
			}
			
			// Adds 10 dp of left padding converted to pixels, e.g. density 1.5 gives (int)(15.0 +
			// 0.5) = 15 px.
			newCountry.setPadding(newCountry.getPaddingLeft() + (int) (10.0f * scale + 0.5f), newCountry.getPaddingTop(), newCountry.getPaddingRight(), newCountry.getPaddingBottom());
			
			list.addView(newCountry);
        }
		
		}
	}

	/**
	 * Reagiert auf den Schliessen-Button
	 */
	@Override
	public final void onClick(View view) {
		// Only the close button is routed here; address entries use itemClickListener.
		switch (view.getId()) {
		
			case R.id.closeButton:
				dismiss();
				break;			
		}
	}
}
