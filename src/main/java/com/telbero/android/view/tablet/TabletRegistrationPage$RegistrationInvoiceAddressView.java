package com.telbero.android.view.tablet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.model.InvoiceAddressRequest;
import com.telbero.android.view.TelberoActivity;

/**
 * Represents the second step of the registration process (=choose an address for invoice).
 */
public class TabletRegistrationPage$RegistrationInvoiceAddressView extends RelativeLayout implements View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Reference to given page.
	 */
	final TabletRegistrationPage page;
	
	
	/**
	 * Reference to the clicklistener.
	 */
	OnClickListener clickListener;
	
	/**
	 * Reference to the Button to continue to the payment step.
	 */
	private TextView nextButton;
	
	/**
	 * Reference to the Button for genderchooser.
	 */
	private Button genderButton;
	
	/**
	 * Reference to the EditText of the first name.
	 */
	private EditText firstName;
	
	/**
	 * Reference to the EditText of the surname.
	 */
	private EditText surname;
	
	/**
	 * Reference to the EditText of the company.
	 */
	private EditText company;
	
	/**
	 * Reference to the EditText of the street.
	 */
	private EditText street;
	
	/**
	 * Reference to the EditText of the second line of street.
	 */
	private EditText street2;
	
	/**
	 * Reference to the EditText for zipcode.
	 */
	private EditText zipcode;
	
	/**
	 * Reference to the EditText for city.
	 */
	private EditText city;
	
	/**
	 * Reference to the View of the editable address.
	 */
	public View addressEntryView;
	
	/**
	 * Reference to the TextView of the static name.
	 */
	TextView nameText;
	
	/**
	 * Reference to the TextView of the static company.
	 */
	TextView companyText;
	
	/**
	 * Reference to the TextView of the static first street line.
	 */
	TextView streetText;
	
	/**
	 * Reference to the TextView of second street line.
	 */
	TextView street2Text;
	
	/**
	 * Reference to the TextView of the static zipcode and city.
	 */
	TextView zipAndCityText;
	
	/**
	 * Reference to the TextView of the static country.
	 */
	TextView countryText;
		
	/**
	 * Reference to the CheckBox for the differing address.
	 */
	CheckBox checkBox;
	
	/**
	 * Reference to the ViewGroup which includes the default address.
	 */
	private ViewGroup defaultAddressLayout;
	
	/**
	 * Sets up the country and state views and fills the default address from the invoice address.
	 */
	static void initDefaultAddress(TabletRegistrationPage$RegistrationInvoiceAddressView view){
		// Moves the shared country view and state spinner onto this form. While step 2 is active
		// they refer to the invoice entry widgets.
		view.page.countryTextView = (TextView)view.addressEntryView.findViewById(R.id.registration_country);
		view.page.countryTextView.setOnClickListener(view.clickListener);
		view.page.stateSpinner = (Spinner)view.addressEntryView.findViewById(R.id.registration_state_spinner);
		view.page.setupStateSpinner(18, 8);
		// Checking the box triggers onCheckedChanged, which shows the default address and hides
		// the entry form.
		view.checkBox.setChecked(true);
		// invoiceAddress must be non-null here. Each getValue result is compared with equals, so
		// it must be non-null too.
		view.nameText.setText(view.page.invoiceAddress.getString("first_name") + " " + view.page.invoiceAddress.getString("surname"));
		if(!view.page.invoiceAddress.getString("company").equals("")){
			view.companyText.setText(view.page.invoiceAddress.getString("company"));
			view.companyText.setVisibility(VISIBLE);
		}
		view.streetText.setText(view.page.invoiceAddress.getString("street"));
		if(!view.page.invoiceAddress.getString("street_2").equals("")){
			view.street2Text.setText(view.page.invoiceAddress.getString("street_2"));
			view.street2Text.setVisibility(VISIBLE);
		}
		// US format is "city, state zip"; other countries use "zip city".
		if(view.page.isUsAddressFormat())
			view.zipAndCityText.setText(view.page.invoiceAddress.getString("city") + ", " + view.page.stateId + " " + view.page.invoiceAddress.getString("zipcode"));
		else
			view.zipAndCityText.setText(view.page.invoiceAddress.getString("zipcode") + " " + view.page.invoiceAddress.getString("city"));
		view.countryText.setText(TelberoActivity.getCountryName(view.page.invoiceAddress.getString("country_id")));
	}
	
	/**
	 * Constructor
	 * @param page Reference to the parent registration-page.
	 * @param clickListener Reference to the clicklistener.
	 */
	public TabletRegistrationPage$RegistrationInvoiceAddressView(final TabletRegistrationPage page, TabletRegistrationPage clickListener){
		super(page);
		this.page = page;		
		this.clickListener = clickListener;
		// Inflated into this view itself, so the findViewById calls below search that layout.
		page.inflater.inflate(R.layout.registerpage_invoice_address, this, true);
		
		if(page.isUsAddressFormat())
			addressEntryView = View.inflate(page,R.layout.address_entry_usa, null);
		else
			addressEntryView = View.inflate(page,R.layout.address_entry, null);
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addressEntryView.setLayoutParams(rlParams);
		addressEntryView.setFocusable(true);
		((ViewGroup)findViewById(R.id.register_invoiceScrollLayout)).addView(addressEntryView, 0);		
		// The entry form starts hidden and is only shown when the checkbox is unchecked.
		addressEntryView.setVisibility(GONE);
		nextButton = (TextView)findViewById(R.id.register_invoiceNext);
		nextButton.setOnClickListener(page);
		nextButton.setText(getResources().getString(R.string.register_next_payment)+" »");
		page.breadcrumbs.applyRobotoLight(nextButton);
		
		checkBox = (CheckBox)findViewById(R.id.register_invoice_checkBox);		
		checkBox.setOnCheckedChangeListener(this);
		page.breadcrumbs.applyRobotoLight(checkBox);
		genderButton = (Button)addressEntryView.findViewById(R.id.gender_button);
		genderButton.setOnClickListener(clickListener);	
		
		firstName = (EditText)addressEntryView.findViewById(R.id.registration_firstname);
		((View)firstName.getParent()).setFocusable(true);
		((View)firstName.getParent()).setFocusableInTouchMode(true);
		((View)firstName.getParent()).setNextFocusForwardId(R.id.registration_firstname);
		
		surname = (EditText)addressEntryView.findViewById(R.id.registration_surname);
		company = (EditText)addressEntryView.findViewById(R.id.registration_company);
		street = (EditText)addressEntryView.findViewById(R.id.registration_street);
		street2 = (EditText)addressEntryView.findViewById(R.id.registration_street2);
		
		zipcode = (EditText)addressEntryView.findViewById(R.id.registration_zipcode);
		zipcode.addTextChangedListener(new InvoiceAddressLengthWatcher(this, page));
		
		city = (EditText)addressEntryView.findViewById(R.id.registration_city);
		city.addTextChangedListener(new InvoiceAddressTextWatcher(this, page));
		
		defaultAddressLayout = (ViewGroup)findViewById(R.id.register_invoiceDefaultAddressLayout);
		nameText = (TextView)findViewById(R.id.register_invoiceName);
		companyText = (TextView)findViewById(R.id.register_invoiceCompany);
		streetText = (TextView)findViewById(R.id.register_invoiceStreet);
		street2Text = (TextView)findViewById(R.id.register_invoiceStreet2);
		zipAndCityText = (TextView)findViewById(R.id.register_invoiceZipAndCity);
		countryText = (TextView)findViewById(R.id.register_invoiceCountry);
		
		page.breadcrumbs.applyRobotoLight(nameText, companyText, streetText, street2Text, zipAndCityText, countryText);
	}
	
	/**
	 * Validates the entered address and saves it if the form is filled correct.
	 */
	public final void submit(){
		
		InvoiceAddressRequest ia = new InvoiceAddressRequest();		
		// Links the invoice address to the shipping address, so shippingAddress must already be
		// set.
		ia.setParentId(page.shippingAddress.getId());				
		
		if(!checkBox.isChecked())
		{
			ia.setValue("gender", page.gender+"");
			ia.setValue("first_name", firstName.getText().toString());
			ia.setValue("surname", surname.getText().toString());
			ia.setValue("company", company.getText().toString());
			ia.setValue("street", street.getText().toString());
			ia.setValue("zipcode", zipcode.getText().toString());
			ia.setValue("city", city.getText().toString());
			ia.setValue("country_id", page.countryCode.toString());
			
			if(street2 != null){
				ia.setValue("street_2", street2.getText().toString());
			}
			
			// state_id is sent only for countries that have a state list. Otherwise any stale
			// value is removed.
			if(page.hasCountryStates(page.countryCode.toString())) {
				ia.setValue("state_id", page.stateId);
			} else {
				ia.removeValue("state_id");
			}
	
			int errorMessage = ia.validate();
			// validate clears completeness on every error, so only a valid address is saved.
			if(ia.isComplete())
			{
				page.showLoadingDialog(page.getString(R.string.savingAddress));
				SaveInvoiceAddressThread thread = new SaveInvoiceAddressThread(this, ia);
				thread.start();	
			}
			else
			{
				// error message
				page.errorMessage = page.getString(errorMessage);
				((TelberoActivity) page).handler.sendEmptyMessage(7);
			}
		}				
		else{
			// the checkbox is set!
			page.handler.sendEmptyMessage(19);
		}		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if(isChecked)
		{
			// hide soft input
			((InputMethodManager)page.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(buttonView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
			
			// hide entry for invoice address
			addressEntryView.setVisibility(GONE);
			
			// show the default address
			defaultAddressLayout.setVisibility(VISIBLE);
		}
		else
		{
			// show entry for invoice address
			addressEntryView.setVisibility(VISIBLE);
			
			// hide the default address
			defaultAddressLayout.setVisibility(GONE);
		}
	}
	
	/**
	 * Looks up the city for the entered zipcode of German addresses.
	 */
	final void fillCityFromZip(){
		String code = page.countryCode.toString();		
		// Because of operator precedence, uppercase "DE" skips the null check. Only "DE" or "de"
		// trigger the lookup.
		if((code).equals("DE") || (code.equals("de") && zipcode.getText()!=null))
		{
			page.updateFieldAsync(page.handler, zipcode.getText().toString(), null, null);
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch(view.getId())
		{
		case R.id.registration_zipcode:
			fillCityFromZip();
			break;
		}
	}
	
}
