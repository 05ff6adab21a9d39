package com.telbero.android.view.tablet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.adapters.StateSpinnerAdapter;
import com.telbero.android.model.UserContact;
import com.telbero.android.view.TelberoActivity;

/**
 * Represents the first step of the registration-process.
 */
public class TabletRegistrationPage$RegistrationView extends RelativeLayout implements View.OnFocusChangeListener {
	
	/**
	 * Reference to the given page.
	 */
	final TabletRegistrationPage page;
	
	protected boolean useTelberoConnect = false;
	protected String username   = "";
	protected String password   = "";
	
	/**
	 * Reference to the {@link UserContact} object
	 */
	UserContact params = new UserContact();
	
	/**
	 * Reference to the clicklistener.
	 */
	OnClickListener clickListener;
	
	/**
	 * Reference to the Button for genderchooser.
	 */
	private Button genderButton;
	
	/**
	 * Reference to the Button to jump to the next step.
	 */
	private TextView nextButton;
	
	/**
	 * Reference to the EditText of the first name.
	 */
	private EditText firstName;
	
	/**
	 * Reference to the EditText of the surname.
	 */
	private EditText surname;
	
	/**
	 * Reference to the EditText of the companyname.
	 */
	private EditText company;
	
	/**
	 * Reference to the EditText of street.
	 */
	private EditText street;
	
	/**
	 * Reference to the EditText of second line of street.
	 */
	private EditText street2;
	
	/**
	 * Reference to the EditText of the zipcode.
	 */
	private EditText zipcode;
	
	/**
	 * Reference to the EditText of the city.
	 */
	EditText city;
	
	/**
	 * Reference to the EditText of your phone.
	 */
	private EditText phone;
	
	/**
	 * Reference to the EditText of your email.
	 */
	private EditText email;
	
	/**
	 * Reference to the EditText of the password.
	 */
	private EditText passwordField;
	
	private View addressEntryView;
	
	/**
	 * Reference to the country.
	 */
	String country;
	
	/**
	 * Sets up the country and state views of the registration step.
	 */
	static void initCountryAndState(TabletRegistrationPage$RegistrationView view){
		// The country view is bound only once, and later calls refresh its text. The click
		// listener is set on every call, since the prefill binds the view without one.
		if (view.page.countryTextView == null) {
			view.page.countryTextView = (TextView)view.findViewById(R.id.registration_country);
		}
		view.page.countryTextView.setOnClickListener(view.clickListener);
		view.page.stateSpinner = (Spinner)view.findViewById(R.id.registration_state_spinner);
		// Also rebinds stateSpinner to this step's spinner, which the invoice address step may
		// have taken.
		view.page.setupStateSpinner(18, 8);
		view.country = view.page.resolveCountry();
		view.page.countryTextView.setText(view.country);
	}
	
	/**
	 * Constructor. This sets all references to object and initializes the View. It also prefills the fields from the TelberoConnect extras.
	 * @param page Reference to the parent page.
	 * @param clickListener Reference to clicklistener.
	 */
	public TabletRegistrationPage$RegistrationView(final TabletRegistrationPage page, TabletRegistrationPage clickListener)
	{
		super(page);
		
		this.page = page;
		
		page.inflater.inflate(R.layout.registerpage_registration, this, true);
		this.clickListener = clickListener;
		
		if(page.isUsAddressFormat())
		{
			addressEntryView = View.inflate(page,R.layout.address_entry_usa, null);
		}else{
			addressEntryView = View.inflate(page,R.layout.address_entry, null);
		}
			
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// 10 dp horizontal margins, e.g. 20 px at density 2.0.
		llParams.setMargins(PriceUtils.scaleForDensity(10, TelberoActivity.densityDpi), 0, PriceUtils.scaleForDensity(10, TelberoActivity.densityDpi), 0);
		addressEntryView.setLayoutParams(llParams);
		
		((ViewGroup)findViewById(R.id.register_registrationLayout)).addView(addressEntryView, 0);
			
		genderButton = (Button)findViewById(R.id.gender_button);
		genderButton.setOnClickListener(clickListener);
			
		nextButton = (TextView)findViewById(R.id.register_registrationNext);
		nextButton.setOnClickListener(page);
		nextButton.setText(getResources().getString(R.string.register_next_invoice)+" »");
		page.breadcrumbs.applyRobotoLight(nextButton);
			
		firstName = (EditText)findViewById(R.id.registration_firstname);
		surname = (EditText)findViewById(R.id.registration_surname);
		company = (EditText)findViewById(R.id.registration_company);
		street = (EditText)findViewById(R.id.registration_street);
		street2 = (EditText)findViewById(R.id.registration_street2);
		
		zipcode = (EditText)findViewById(R.id.registration_zipcode);
		zipcode.addTextChangedListener(new RegistrationLengthWatcher(this, page));
		
		city = (EditText)findViewById(R.id.registration_city);
		city.addTextChangedListener(new RegistrationFlagWatcher(this, page));
		
		phone = (EditText)findViewById(R.id.registration_phone_number);
		email = (EditText)findViewById(R.id.registration_email);
		passwordField = (EditText)findViewById(R.id.registration_password);
		
		// prefill fields if TelberoConnect is used and data is transmitted correctly
		if ( page.intentExtras != null &&
				page.intentExtras.containsKey("useTelberoConnect") &&
				page.intentExtras.getBoolean("useTelberoConnect")) {
			
			useTelberoConnect = page.intentExtras.getBoolean("useTelberoConnect");
			username = page.intentExtras.getString("username");
			password = page.intentExtras.getString("password");
		
			page.intentExtras.getString("customer_number");
			String firstname = page.intentExtras.getString("firstname");
			String surnameStr = page.intentExtras.getString("surname");
			String genderStr = page.intentExtras.getString("gender");
			String streetStr = page.intentExtras.getString("street");
			String street2Str = page.intentExtras.getString("street_2");
			String zipcodeStr = page.intentExtras.getString("zip");
			String cityStr = page.intentExtras.getString("city");
			String countryStr = page.intentExtras.getString("country");
			String stateIdStr = page.intentExtras.getString("state_id");
			String phoneStr = page.intentExtras.getString("phone");
			String emailStr = page.intentExtras.getString("mail");
			page.intentExtras.getString("mobile");
			String companyStr = page.intentExtras.getString("company");
		
			// Every prefill extra is dereferenced, so a missing key would throw here. Empty
			// strings leave a field untouched.
			if (firstname.length() > 0) {
				firstName.setText(firstname);
			}
			if (surnameStr.length() > 0) {
				surname.setText(surnameStr);
			}
			if (streetStr.length() > 0) {
				street.setText(streetStr);
			}
			if (street2Str.length() > 0) {
				street2.setText(street2Str);
			}
			if (zipcodeStr.length() > 0) {
				zipcode.setText(zipcodeStr);
			}
			if (cityStr.length() > 0) {
				city.setText(cityStr);
			}
			if (countryStr.length() > 0) {
				country = countryStr;
				if (country.length() > 0) {
					if (page.countryTextView == null) {
						page.countryTextView = (TextView)findViewById(R.id.registration_country);
					}
					page.countryTextView.setText(country);
				}
			}
			if (phoneStr.length() > 0) {
				phone.setText(phoneStr);
			}
			if (stateIdStr.length() > 0) {
				page.stateId = stateIdStr;
				// This depends on the state spinner adapter already existing. Position 0 is never
				// selected.
				StateSpinnerAdapter adapter = (StateSpinnerAdapter)page.stateSpinner.getAdapter();
				if (adapter!=null) {
					int pos = adapter.getPosition(page.stateId);
					if (pos > 0 && pos < adapter.getCount()) {
						page.stateSpinner.setSelection(pos);
					}
				}
			}
			if (emailStr.length() > 0) {
				email.setText(emailStr);
			}
			if (companyStr.length() > 0) {
				company.setText(companyStr);
			}
			// A supplied password is hidden from view but still submitted with the form.
			if (password.length() > 0) {
				passwordField.setVisibility(View.GONE);
				passwordField.setText(password);
			}
			
			if (genderStr.length() > 0) {
				Button button = (Button)findViewById(R.id.gender_button);
				// "1" means Mrs; any other non-empty value means Mr, matching gender 1 and 0.
				if (genderStr.equals("1")) {
					page.gender = 1;
					button.setText(R.string.form_of_address_Mrs);					
				} else {
					page.gender = 0;
					button.setText(R.string.form_of_address_Mr);
				}
			}
		}
	}
	
	/**
	 * Validates the entered informations and submits them if the form is filled correct.
	 */
	public final void submit()
	{		
		params.setValue("first_name", firstName.getText().toString());
		params.setValue("surname", surname.getText().toString());
		params.setValue("company", company.getText().toString());
		params.setValue("street", street.getText().toString());
		params.setValue("zipcode", zipcode.getText().toString());
		params.setValue("city", city.getText().toString());
		params.setValue("country_id", page.countryCode.toString());
		params.setValue("phone", phone.getText().toString());
		params.setValue("email", email.getText().toString());
		params.setValue("gender", page.gender+"");
		params.setValue("password", passwordField.getText().toString());
		
		if(street2 != null){
			params.setValue("street_2", street2.getText().toString());
		}
		
		if(page.hasCountryStates(page.countryCode.toString())) {
			params.setValue("state_id", page.stateId);
		} else {
			params.removeValue("state_id");
		}
		
		
		int errorMessage = params.validate();

		// Focuses the first invalid field that validate reported.
		if (params.isComplete() == false) {
			switch (errorMessage) {
			case R.string.pleaseFillFirstNameField:
				firstName.setSelected(true);
				firstName.requestFocus();
				break;

			case R.string.pleaseFillSurnameField:
				surname.setSelected(true);
				surname.requestFocus();
				break;
			
			case R.string.pleaseFillStreetField:
				street.setSelected(true);
				street.requestFocus();		
				break;
			
			case R.string.pleaseFillZipcodeField:
				zipcode.setSelected(true);
				zipcode.requestFocus();	
				break;

			case R.string.pleaseFillCityField:
				city.setSelected(true);
				city.requestFocus();
				break;
				
			case R.string.pleaseUseValidEmailAddress:
			case R.string.pleaseFillEmailField:
				email.setSelected(true);
				email.requestFocus();
				break;

			case R.string.pleaseFillPasswordField:
				passwordField.setSelected(true);
				passwordField.requestFocus();
				break;

			case R.string.pleaseEnterYourPhoneNumber:
				phone.setSelected(true);
				phone.requestFocus();
				break;
			}
		}

		// Sending requires both no error and a complete form. Otherwise the message for
		// errorMessage is shown, and getString would fail on 0.
		if (errorMessage == 0 && params.isComplete()) {
			// The result stays canceled until the submit thread changes it.
			page.setResult(Activity.RESULT_CANCELED);
			page.showLoadingDialog(page.getString(R.string.sendingData));
			RegistrationTask thread = new RegistrationTask(this);
			thread.start();
		} else {
			String str  = "errorMessageID: " + errorMessage;
			page.errorMessage = page.getString(errorMessage);
			((TelberoActivity) page).handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * Looks up the city for the entered zipcode of German addresses.
	 */
	final void fillCityFromZip()
	{
		String code = page.countryCode.toString();		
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
