/*
 * A LinearLayout that shows a postal address in five TextViews inflated from a layout. Callers set
 * a UserAddress with setAddress and then call bindAddress, which reads addressData directly, so
 * setAddress must come first. The two notification methods overwrite the same views with prompt
 * text instead of address data. reinflate rebuilds the children but keeps addressData, so
 * bindAddress has to run again to refill them.
 */
package com.telbero.android.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.UserAddress;

public class AddressView extends LinearLayout implements Cacheable{
	private TelberoActivity activity;
	private UserAddress addressData;
	
	/**
	 * Applied in pixels as the content layout's left margin each time bindAddress runs.
	 */
	public int marginLeft = 5;
	
	@SuppressWarnings("unused")
	private Context context;
	
	private LinearLayout contentLayout;
	private TextView companyView;
	private TextView nameView;
	private TextView streetView;
	private TextView cityView;
	private TextView countryView;
	
	public AddressView(Context context) {
		super(context);
		
		// The context must be a TelberoActivity or this cast throws.
		activity = (TelberoActivity) context;
		
		this.context = context;
		
		inflate(context, R.layout.address_view_full, this);
		// The layout's first child holds company, name, street, city and country at indices 0 to
		// 4. Reordering the layout breaks these casts.
		contentLayout = ((LinearLayout) this.getChildAt(0));
		companyView = ((TextView) contentLayout.getChildAt(0));
		nameView = ((TextView) contentLayout.getChildAt(1));
		streetView = ((TextView) contentLayout.getChildAt(2));
		cityView = ((TextView) contentLayout.getChildAt(3));
		countryView = ((TextView) contentLayout.getChildAt(4));
	}
	
	/**
	 * Repeats the constructor's view lookup after clearing all children. The new views are empty
	 * until a bind or notification method fills them.
	 */
	public final void reinflate() {
		this.removeAllViews();
		inflate(context, R.layout.address_view_full, this);
		contentLayout = ((LinearLayout) this.getChildAt(0));
		companyView = ((TextView) contentLayout.getChildAt(0));
		nameView = ((TextView) contentLayout.getChildAt(1));
		streetView = ((TextView) contentLayout.getChildAt(2));
		cityView = ((TextView) contentLayout.getChildAt(3));
		countryView = ((TextView) contentLayout.getChildAt(4));
	}

	public final void bindAddress() {

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		params.leftMargin = marginLeft;
		contentLayout.setLayoutParams(params);
		
		String company = addressData.getString("company");
		
		// When a company is present it gets the bold style and the name drops to body style. When
		// there is no company, the name takes the bold style.
		if (company != null && !company.equals("")) {
			companyView.setVisibility(View.VISIBLE);
			companyView.setText(company);
			companyView.setTextAppearance(context, R.style.sgBold);

			nameView.setTextAppearance(context, R.style.sgTextBody);
		} else {
			companyView.setVisibility(View.GONE);
			nameView.setTextAppearance(context, R.style.sgBold);
		}

		String name = addressData.getString("first_name") + " "
				+ addressData.getString("surname");
		
		nameView.setText(name);
		streetView.setText(addressData.getString("street"));
		String street2 = addressData.getString("street_2");
		// The second street line is appended after a space only when it is not blank, for example
		// "Main St 5" plus "Apt 2".
		if (street2 != null && street2.toString().trim().length() > 0) {
			streetView.setText(streetView.getText() + " " + street2);
		}
		countryView.setText(TelberoActivity.getCountryName(addressData.getString("country_id")));
		
		// For country ids other than US or USD, the city line reads "zip city" and any state is
		// appended to the country. For US, the state goes into the city line as "city state zip",
		// for example "Austin TX 78701".
		if (!addressData.getString("country_id").toString().equalsIgnoreCase("US") && !addressData.getString("country_id").toString().equalsIgnoreCase("USD")) {
			cityView.setText(addressData.getString("zipcode") + " " + addressData.getString("city"));
			// The state counts as absent when it is null, the literal "null", or empty.
			if (addressData.getString("state_id") != null &&
					 !addressData.getString("state_id").equals("null") &&
					 !addressData.getString("state_id").equals("")) {
				countryView.setText(countryView.getText() + ", " + addressData.getString("state_id"));
			}
		} else {
			String state = "";
			if (addressData.getString("state_id") != null &&
					 !addressData.getString("state_id").equals("null") &&
					 !addressData.getString("state_id").equals("")) {
				state = addressData.getString("state_id") + " ";
			}
			cityView.setText(addressData.getString("city") + " " + state + addressData.getString("zipcode"));
		}
	}
	
	/**
	 * If required is true, the view prompts under the delivery heading to create a shipping
	 * address. If false, it prompts under the invoice heading to create a shipping address first.
	 * City and country are cleared in both cases.
	 */
	public void setShippingAddressNotification(boolean required){
		companyView.setVisibility(View.GONE);
		nameView.setTextAppearance(context, R.style.sgBold);
		if(required){
			nameView.setText(activity.getString(R.string.address_delivery));
			streetView.setText(activity.getString(R.string.addresses_create_a_shippingaddress));
			cityView.setText("");
			countryView.setText("");
		}else{
			nameView.setText(activity.getString(R.string.address_invoice));
			streetView.setText(activity.getString(R.string.addresses_create_a_shippingaddress_first));
			cityView.setText("");
			countryView.setText("");
		}
	}
	
	public void setInvoiceAddressNotification(){
		companyView.setVisibility(View.GONE);
		nameView.setTextAppearance(context, R.style.sgBold);
		nameView.setText(activity.getString(R.string.address_invoice));
		streetView.setText(activity.getString(R.string.addresses_select_an_invoice_address));
		cityView.setText("");
		countryView.setText("");
	}

	public void setAddress(UserAddress address) {
		this.addressData = address;
	}
}
