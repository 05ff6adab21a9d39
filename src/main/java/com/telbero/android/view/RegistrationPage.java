/*
 * Runs a registration form with an invoice address and an optional alternative shipping address,
 * then validates the input and starts a background registration. onCreate inflates the same
 * address_entry layout twice, adds a checkbox row between the two copies, prefills fields from
 * intent extras and registers this activity as the only click and focus listener. onClick and
 * onFocusChange dispatch by view id, and because both address blocks share ids, one case serves
 * both blocks. sendRegistration copies the fields into request and, if the checkbox is ticked,
 * into alternativeRequest, validates them in that order, and either focuses the faulty field and
 * posts message 7 or shows a loading dialog and starts RegistrationThread. Country and state come
 * from inherited fields (countryCode, lastCountry, stateId), not from this class's own copies.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.adapters.StateSpinnerAdapter;
import com.telbero.android.controller.animation.HeightAnimation;
import com.telbero.android.model.CheckoutType;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserContact;

/**
 * Implementing both listener interfaces lets one instance receive every click and focus change
 * that onCreate wires up.
 */
public class RegistrationPage extends TelberoActivity implements OnClickListener, OnFocusChangeListener {
    protected EditText city;
    private EditText alternativeStreet2;
    private EditText alternativeCity;
    private EditText alternativeZipcode;
    private LinearLayout alternativeAddressContainer;
    private TextView alternativeAddressLabel;
    /**
     * This field hides the inherited countryCode; onCreate writes both when a country is
     * prefilled, while sendRegistration and searchCityByZipcode read only super.countryCode.
     */
    private String countryCode;
    private TextView alternativeCountryText;
    private View invoiceAddressView;
    private Button sendButton;
    protected CheckBox alternativeAddressCheckbox;
    protected View alternativeAddressView;

    private EditText firstName;
    private EditText surname;
    private EditText company;
    private EditText street;
    private EditText street2;
    private EditText email;
    private EditText zipcode;
    private EditText phone;
    private EditText alternativeFirstName;
    private EditText alternativeSurname;
    private EditText alternativeCompany;
    private EditText alternativeStreet;
    private TextView headline = null;

    protected UserContact request = new UserContact(); // data object holding the registration data
    protected UserAddress alternativeRequest = new UserAddress(); // data object holding the alternative address data
    protected CheckoutType caller = CheckoutType.RANDOM_CALLER; // we don't know where we have been called from at the
    // beginning
    private Button invoiceGenderButton = null;
    private Button alternativeGenderButton = null;

    final String tag = getClass().getSimpleName();

    /**
     * This field hides the inherited handler; the validation errors in sendRegistration are posted
     * through super.handler, not this one.
     */
    protected Handler handler = new RegistrationHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pushActivity(this);
        setRefreshEnabled(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration_page);

        // Margins and padding are given in density-independent units and scaled to pixels for the
        // device's densityDpi.
        final int margin = PriceUtils.scaleForDensity(10, densityDpi);

        final ViewGroup registration_main_layout = (ViewGroup) findViewById(R.id.registration_main_layout);

        // The invoice and alternative blocks are two inflations of one layout, so their children
        // carry identical ids and must be looked up through the block view rather than the
        // activity.
        invoiceAddressView = View.inflate(this, R.layout.address_entry, null);

        // These two listeners are the invoice block's only click wiring; onClick recognises them
        // by the shared ids gender_button and registration_country.
        invoiceAddressView.findViewById(R.id.gender_button).setOnClickListener(this);

        invoiceAddressView.findViewById(R.id.registration_country).setOnClickListener(this);

        final LinearLayout.LayoutParams invoiceAddressViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        invoiceAddressViewLayoutParams.setMargins(margin, 0, margin, 0);
        invoiceAddressView.setLayoutParams(invoiceAddressViewLayoutParams);

        // The views are inserted at indices 1, 2 and 3 in that order, so each one lands right
        // after the previous one; this needs the main layout to already have at least one child.
        registration_main_layout.addView(invoiceAddressView, 1);

        final int paddingValue = PriceUtils.scaleForDensity(5, densityDpi);

        // The checkbox is built in code and given a fixed resource id so onClick can tell it apart
        // from other views.
        alternativeAddressCheckbox = new CheckBox(baseContext);
        alternativeAddressCheckbox.setId(R.id.cb_alternativeInvoiceAddress);
        alternativeAddressCheckbox.setButtonDrawable(R.drawable.on_checkbox_pressed);
        alternativeAddressCheckbox.setChecked(false);
        alternativeAddressCheckbox.setPadding(paddingValue, 0, 0, 0);
        alternativeAddressCheckbox.setTextColor(baseContext.getResources().getColor(R.color.black));
        alternativeAddressCheckbox.setTextSize(18f);

        alternativeAddressCheckbox.setOnClickListener(this);

        alternativeAddressLabel = new TextView(baseContext);
        alternativeAddressLabel.setText(getResources().getString(R.string.alternative_shipping_address));
        alternativeAddressLabel.setTextColor(baseContext.getResources().getColor(R.color.black));
        alternativeAddressLabel.setTextSize(18f);

        alternativeAddressContainer = new LinearLayout(baseContext);
        alternativeAddressContainer.setId(R.id.container_alternativeInvoiceAddress);
        alternativeAddressContainer.setOrientation(LinearLayout.HORIZONTAL);
        alternativeAddressContainer.addView(alternativeAddressCheckbox);
        alternativeAddressContainer.addView(alternativeAddressLabel);

        // Clicks on the row, including the label, reach onClick, which forwards them to the
        // checkbox through performClick.
        alternativeAddressContainer.setOnClickListener(this);

        final LinearLayout.LayoutParams alternativeAddressContainerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        alternativeAddressContainerLayoutParams.setMargins(margin, margin, margin, 0);
        alternativeAddressContainer.setLayoutParams(alternativeAddressContainerLayoutParams);

        registration_main_layout.addView(alternativeAddressContainer, 2);

        // The second inflation is the alternative shipping block; its field references are kept
        // separately from the invoice ones assigned later.
        alternativeAddressView = View.inflate(this, R.layout.address_entry, null);

        alternativeFirstName = (EditText) alternativeAddressView.findViewById(R.id.registration_firstname);
        alternativeSurname = (EditText) alternativeAddressView.findViewById(R.id.registration_surname);
        alternativeCompany = (EditText) alternativeAddressView.findViewById(R.id.registration_company);
        alternativeStreet = (EditText) alternativeAddressView.findViewById(R.id.registration_street);
        alternativeStreet2 = (EditText) alternativeAddressView.findViewById(R.id.registration_street2);
        alternativeZipcode = (EditText) alternativeAddressView.findViewById(R.id.registration_zipcode);
        alternativeCity = (EditText) alternativeAddressView.findViewById(R.id.registration_city);
        alternativeCountryText = (TextView) alternativeAddressView.findViewById(R.id.registration_country);
        alternativeAddressView.findViewById(R.id.registration_state_spinner);

        setupStateSpinner(18, 8);

        // A non-empty resolved country is shown in the alternative block; an empty result leaves
        // the layout's own text.
        countryCode = resolveCountry();
        if (countryCode.length() > 0) {
            alternativeCountryText.setText(countryCode);
        }

        alternativeGenderButton = (Button) alternativeAddressView.findViewById(R.id.gender_button);
        // The gender tag holds 0 or 1 and is read back as an Integer by changeGender and
        // sendRegistration, so it must be set before either can run.
        alternativeGenderButton.setTag(R.id.gender, Integer.valueOf(0));

        alternativeZipcode.setOnFocusChangeListener(this);

        alternativeGenderButton.setOnClickListener(this);
        alternativeCountryText.setOnClickListener(this);
        // The inherited countryLabel now refers to the alternative block's country view.
        countryLabel = alternativeCountryText;

        final LinearLayout.LayoutParams alternativeAddressViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0);
        alternativeAddressViewLayoutParams.setMargins(margin, margin, margin, 0);
        alternativeAddressView.setLayoutParams(alternativeAddressViewLayoutParams);

        alternativeAddressView.setVisibility(View.GONE);

        registration_main_layout.addView(alternativeAddressView, 3);

        /* try to get the original call extras */
        intentExtras = getIntent().getExtras();

        /* initialize all text boxes */
        this.headline = (TextView) this.findViewById(R.id.registrationHeadline);
        this.firstName = (EditText) invoiceAddressView.findViewById(R.id.registration_firstname);
        this.surname = (EditText) invoiceAddressView.findViewById(R.id.registration_surname);
        this.company = (EditText) invoiceAddressView.findViewById(R.id.registration_company);
        this.street = (EditText) invoiceAddressView.findViewById(R.id.registration_street);
        this.street2 = (EditText) invoiceAddressView.findViewById(R.id.registration_street2);
        this.zipcode = (EditText) invoiceAddressView.findViewById(R.id.registration_zipcode);
        this.city = (EditText) invoiceAddressView.findViewById(R.id.registration_city);
        this.phone = (EditText) findViewById(R.id.registration_phone_number);
        this.email = (EditText) findViewById(R.id.registration_email);
        // The inherited countryTextView and stateSpinner are bound to the invoice block, so the
        // state prefill and getCountry2 work on that block.
        countryTextView = (TextView) invoiceAddressView.findViewById(R.id.registration_country);
        stateSpinner = (Spinner) invoiceAddressView.findViewById(R.id.registration_state_spinner);

        setupStateSpinner(18, 8);

        // Runs the same resolution again for the invoice block; the prefill below may still
        // overwrite countryCode.
        countryCode = resolveCountry();
        if (countryCode.length() > 0) {
            countryTextView.setText(countryCode);
        }


        final View cashpointTermsLinkbox = findViewById(R.id.registration_terms_linkbox);
        sendButton = (Button) findViewById(R.id.send_registration);
        sendButton.setOnClickListener(this);


        cashpointTermsLinkbox.setOnClickListener(this);

        invoiceGenderButton = (Button) invoiceAddressView.findViewById(R.id.gender_button);
        // This fetches the same alternative button again; both tags are then reset to 0 (Mr), so
        // the prefill below is the only source of a different starting value.
        alternativeGenderButton = (Button) alternativeAddressView.findViewById(R.id.gender_button);

        invoiceGenderButton.setTag(R.id.gender, new Integer(0));
        alternativeGenderButton.setTag(R.id.gender, new Integer(0));


        // Only the two zip code fields get the focus listener, and onFocusChange matches both
        // through their shared id.
        zipcode.setOnFocusChangeListener(this);

        /* set the caller */
        if (intentExtras != null && intentExtras.containsKey("caller")) {
            // Without a caller extra, caller stays RANDOM_CALLER, which isAppInitialized later
            // uses to pick the main page as the return target.
            this.caller = (CheckoutType) intentExtras.getSerializable("caller");
            if (this.caller == CheckoutType.CALL_TO_CHECKOUT) {
                sendButton.setText(R.string.common_continue);
                this.headline.setText(R.string.back);
            }
        }

        final String CALLER_FOR_LOG = "CALLER: " + this.caller.name();

        /* get the extras */
        if (intentExtras != null && intentExtras.containsKey("useTelberoConnect") && intentExtras.getBoolean("useTelberoConnect")) {
            // now prefill values from connect
            final boolean useTelberoConnect = intentExtras.getBoolean("useTelberoConnect");
            // Every prefill value below is applied only when it is non-empty, so an empty extra
            // keeps the field's current text.
            final String username = intentExtras.getString("username");
            final String password = intentExtras.getString("password");
            final String customerNumber = intentExtras.getString("customer_number");
            final String firstname = intentExtras.getString("firstname");
            final String lastname = intentExtras.getString("surname");
            final String gender = intentExtras.getString("gender");
            final String street = intentExtras.getString("street");
            final String street2 = intentExtras.getString("street_2");
            final String zip = intentExtras.getString("zip");
            final String city = intentExtras.getString("city");
            final String country = intentExtras.getString("country");
            final String stateId = intentExtras.getString("state_id");
            final String phone = intentExtras.getString("phone");
            final String mail = intentExtras.getString("mail");
            final String mobile = intentExtras.getString("mobile");
            final String company = intentExtras.getString("company");

            if (firstname.length() > 0)
                this.firstName.setText(firstname);
            if (lastname.length() > 0)
                this.surname.setText(lastname);
            if (street.length() > 0)
                this.street.setText(street);
            if (street2.length() > 0)
                this.street2.setText(street2);
            if (zip.length() > 0)
                this.zipcode.setText(zip);
            if (city.length() > 0)
                this.city.setText(city);
            // A prefilled country is written to both the local and the inherited countryCode,
            // because sendRegistration sends super.countryCode.
            if (country.length() > 0) {
                countryCode = country;
                super.countryCode = country;

                if (countryCode.length() > 0) {
                    countryTextView.setText(countryCode);
                }
            }
            if (phone.length() > 0)
                this.phone.setText(phone);
            // The spinner moves only for positions from 1 up to count minus 1, so a lookup that
            // gives 0 or less leaves the current selection; the inherited stateId is set either
            // way.
            if (stateId.length() > 0) {
                this.stateId = stateId;
                final StateSpinnerAdapter adapter = (StateSpinnerAdapter) stateSpinner.getAdapter();
                if (adapter != null) {
                    final int statePosition = adapter.getPosition(stateId);
                    if (statePosition > 0 && statePosition < adapter.getCount()) {
                        stateSpinner.setSelection(statePosition);
                    }
                }
            }
            if (mail.length() > 0)
                this.email.setText(mail);

            if (company.length() > 0)
                this.company.setText(company);

            // The value "1" selects Mrs with tag 1 in both blocks; any other non-empty value
            // selects Mr with tag 0.
            if (gender.length() > 0) {
                if (gender.equals("1")) {
                    invoiceGenderButton.setTag(R.id.gender, new Integer(1));
                    invoiceGenderButton.setText(R.string.form_of_address_Mrs);

                    alternativeGenderButton.setTag(R.id.gender, new Integer(1));
                    alternativeGenderButton.setText(R.string.form_of_address_Mrs);
                } else {
                    invoiceGenderButton.setTag(R.id.gender, new Integer(0));
                    invoiceGenderButton.setText(R.string.form_of_address_Mr);

                    alternativeGenderButton.setTag(R.id.gender, new Integer(0));
                    alternativeGenderButton.setText(R.string.form_of_address_Mr);
                }
            }
        }

        // The footer is shown only for a single, trusted shop with non-empty footer text, which is
        // rendered as HTML on a transparent background.
        if (isSingleShop() && isTrustedShop() && getSingleShopTermsFooterText().length() > 0) {
            final LinearLayout termsLinkbox = (LinearLayout) findViewById(R.id.terms_linkbox);
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) termsLinkbox.getLayoutParams();
            layoutParams.bottomMargin = PriceUtils.scaleForDensity(10, TelberoActivity.densityDpi);
            termsLinkbox.setLayoutParams(layoutParams);

            ((TextView) termsLinkbox.findViewById(R.id.cashpoint_terms_text)).setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));

            termsLinkbox.setBackgroundResource(android.R.color.transparent);

            termsLinkbox.setVisibility(View.VISIBLE);
        }

        if (isActionBarEnabled()) {
            setBackTitleFromView(R.id.registrationHeadline);
        }
    }

    /**
     * The block is identified by object identity; the alternative lookup uses lastCountry and
     * passes it on, while the invoice lookup uses super.countryCode and passes null, and a lookup
     * happens only for the country code DE or de.
     */
    public void searchCityByZipcode(View view) {
        if (view == alternativeZipcode) {
            if (lastCountry.equals("DE") || lastCountry.equals("de") && alternativeZipcode.getText() != null) {
                String zipcodeText = alternativeZipcode.getText().toString();
                updateFieldAsync(null, zipcodeText, alternativeCity, lastCountry);
            }
        } else {
            if (super.countryCode.equals("DE") || super.countryCode.equals("de") && zipcode.getText() != null) {
                String zipcodeText = zipcode.getText().toString();
                updateFieldAsync(null, zipcodeText, city, null);
            }
        }
    }

    @Override
    public void onFocusChange(final View view, final boolean gotFocus) {
        switch (view.getId()) {

            case R.id.registration_zipcode:
                searchCityByZipcode(view);
                break;

            default:
                break;
        }

    }

    /**
     * Returns the invoice block's country text as shown, which may be the layout's default when
     * nothing was resolved.
     */
    public final String getCountry2() {
        return countryTextView.getText().toString();
    }

    @Override
    protected void onPause() {
        // The slide transition is requested before the superclass pause runs.
        overridePendingTransition(R.anim.activity_slide_out_down_slow, R.anim.activity_slide_in_down_slow);
        super.onPause();
    }

    /**
     * Copies all invoice fields into request and then, only when the checkbox is ticked, the
     * alternative fields into alternativeRequest; state_id is set or removed based on the country,
     * so a state from an earlier country is not kept.
     */
    public void sendRegistration(View v) {
        request.setValue("first_name", firstName.getText().toString());
        request.setValue("surname", surname.getText().toString());
        request.setValue("company", company.getText().toString());
        request.setValue("street", street.getText().toString());
        request.setValue("zipcode", zipcode.getText().toString());
        request.setValue("city", city.getText().toString());
        request.setValue("country_id", super.countryCode.toString());
        request.setValue("phone", phone.getText().toString());
        request.setValue("email", email.getText().toString());
        // The Integer tag is concatenated into "0" or "1".
        request.setValue("gender", "" + (Integer) invoiceGenderButton.getTag(R.id.gender));
        if (street2 != null) {
            request.setValue("street_2", street2.getText().toString());
        }
        if (hasCountryStates(super.countryCode.toString())) {
            request.setValue("state_id", stateId);
        } else {
            request.removeValue("state_id");
        }

        if (alternativeAddressCheckbox.isChecked()) {
            alternativeRequest.setValue("first_name", alternativeFirstName.getText().toString());
            alternativeRequest.setValue("surname", alternativeSurname.getText().toString());
            alternativeRequest.setValue("company", alternativeCompany.getText().toString());
            alternativeRequest.setValue("street", alternativeStreet.getText().toString());
            alternativeRequest.setValue("zipcode", alternativeZipcode.getText().toString());
            alternativeRequest.setValue("city", alternativeCity.getText().toString());
            // The alternative country comes from the inherited lastCountry, not from this block's
            // text view.
            alternativeRequest.setValue("country_id", lastCountry.toString());
            alternativeRequest.setValue("gender", "" + (Integer) alternativeGenderButton.getTag(R.id.gender));

            if (street2 != null) {
                alternativeRequest.setValue("street_2", alternativeStreet2.getText().toString());
            }
            // The alternative country decides whether the alternative state is sent.
            if (hasCountryStates(lastCountry.toString())) {
                alternativeRequest.setValue("state_id", stateId);
            } else {
                alternativeRequest.removeValue("state_id");
            }
        }

        // validate's result serves both as the switch key and as the string id for getString at
        // the end, so 0 means nothing was reported; the focus is moved only while the request is
        // still incomplete.
        final int validationError = this.request.validate();
        if (!request.isComplete()) {
            switch (validationError) {

                case R.string.pleaseEnterYourPhoneNumber:
                    phone.setSelected(true);
                    phone.requestFocus();
                    break;

                case R.string.pleaseFillCityField:
                    city.setSelected(true);
                    city.requestFocus();
                    break;

                case R.string.pleaseFillEmailField:
                    email.setSelected(true);
                    email.requestFocus();
                    break;

                case R.string.pleaseFillFirstNameField:
                    firstName.setSelected(true);
                    firstName.requestFocus();
                    break;

                case R.string.pleaseFillStreetField:
                    street.setSelected(true);
                    street.requestFocus();
                    break;

                case R.string.pleaseFillSurnameField:
                    surname.setSelected(true);
                    surname.requestFocus();
                    break;

                case R.string.pleaseFillZipcodeField:
                    zipcode.setSelected(true);
                    zipcode.requestFocus();
                    break;

                default:
                    break;
            }
        }

        // Registration goes ahead only when the invoice data has no error code and is complete;
        // otherwise the else branch shows the error.
        if (validationError == 0 && request.isComplete()) {
            if (alternativeAddressCheckbox.isChecked()) {
                // The alternative address is checked only after the invoice address passes, so the
                // user sees one error at a time.
                final int alternativeValidationError = alternativeRequest.validate();
                if (!alternativeRequest.isComplete()) {
                    switch (alternativeValidationError) {

                        case R.string.pleaseFillCityField:
                            alternativeCity.setSelected(true);
                            alternativeCity.requestFocus();
                            break;

                        case R.string.pleaseFillFirstNameField:
                            alternativeFirstName.setSelected(true);
                            alternativeFirstName.requestFocus();
                            break;

                        case R.string.pleaseFillStreetField:
                            alternativeStreet.setSelected(true);
                            alternativeStreet.requestFocus();
                            break;

                        case R.string.pleaseFillSurnameField:
                            alternativeSurname.setSelected(true);
                            alternativeSurname.requestFocus();
                            break;

                        case R.string.pleaseFillZipcodeField:
                            alternativeZipcode.setSelected(true);
                            alternativeZipcode.requestFocus();
                            break;

                        default:
                            break;
                    }
                }

                // Either a non-zero code or an incomplete alternative stops the send; errorMessage
                // must be set before message 7 is posted, and the return keeps RegistrationThread
                // from starting.
                if (alternativeValidationError != 0 || !alternativeRequest.isComplete()) {
                    final String errorText = "errorMessageID: " + alternativeValidationError;
                    errorMessage = getString(alternativeValidationError);
                    super.handler.sendEmptyMessage(7);
                    return;
                }
            }

            // The result stays RESULT_CANCELED unless a later setResult, such as the one in
            // isAppInitialized, replaces it.
            setResult(Activity.RESULT_CANCELED);

            // show progress bar
            showLoadingDialog(getString(R.string.sendingData));
            // The thread gets this activity and starts only after the loading dialog is shown.
            new RegistrationThread(this).start();
        } else {
            final String errorText = "errorMessageID: " + validationError;
            errorMessage = getString(validationError);
            super.handler.sendEmptyMessage(7);
        }

    }

    public void showTelberoTerms(View v) {
        showDialog(66);
    }

    /**
     * Works on whichever gender button was clicked, so the two blocks toggle independently: tag 0
     * becomes 1 (Mrs), and any other value becomes 0 (Mr).
     */
    public void changeGender(View v) {
        final Button view = (Button) v;
        if (((Integer) v.getTag(R.id.gender)).intValue() == 0) {
            v.setTag(R.id.gender, new Integer(1));
            view.setText(R.string.form_of_address_Mrs);
        } else {
            v.setTag(R.id.gender, new Integer(0));
            view.setText(R.string.form_of_address_Mr);
        }
    }

    /*
     * ******************* PROTECTED METHODS * /
     */

    protected final void isAppInitialized() {

        // Both branches use the result code RESULT_FIRST_USER + 14, which is 1 + 14 = 15; they
        // differ only in the target class of the intent, which is registeredMainPageClass for
        // RANDOM_CALLER and CashpointCheckout for any other caller.
        if (this.caller == CheckoutType.RANDOM_CALLER)
            /* recall the main page */
            setResult(Activity.RESULT_FIRST_USER + 14, new Intent(getApplicationContext(), registeredMainPageClass));
        else
            /*
             * returns to cashpoint and continues the checkout
             */
            setResult(Activity.RESULT_FIRST_USER + 14, new Intent(getApplicationContext(), CashpointCheckout.class));

    }

    @Override
    public void onClick(View clickedView) {
        // The gender_button and registration_country cases serve both address blocks, because the
        // blocks share these ids.
        switch (clickedView.getId()) {
            case R.id.registration_terms_linkbox:
                showTelberoTerms(clickedView);
                break;
            case R.id.send_registration:
                sendRegistration(clickedView);
                break;
            case R.id.gender_button:
                changeGender(clickedView);
                break;

            case R.id.container_alternativeInvoiceAddress:
                if (alternativeAddressCheckbox != null) {
                    // CompoundButton.performClick flips the checked state before calling the click
                    // listener, so the cb_alternativeInvoiceAddress case below runs with the new
                    // state.
                    alternativeAddressCheckbox.performClick();
                }
                break;

            case R.id.cb_alternativeInvoiceAddress:
                toggleAlternativeInvoiceAddressCheckbox(clickedView);
                break;

            case R.id.registration_country:
                onTextViewCountryClicked(clickedView);
                break;

            default:
                break;
        }

    }

    /**
     * Reads the state after the click has flipped it: checked passes true with
     * RegistrationAnimationListener, and unchecked passes false with RegistrationCollapseListener;
     * both animate over 300 ms toward the invoice block's current height, since both blocks come
     * from the same layout.
     */
    public void toggleAlternativeInvoiceAddressCheckbox(final View clickedView) {
        if (alternativeAddressCheckbox != null) {
            if (alternativeAddressCheckbox.isChecked()) {
                final HeightAnimation anim = new HeightAnimation(alternativeAddressView, 0, invoiceAddressView.getHeight(), true,
                        300L);
                // setFillAfter keeps the animation's end state on the view once the 300 ms run
                // finishes.
                anim.setFillAfter(true);
                anim.setAnimationListener(new RegistrationAnimationListener(this));
                alternativeAddressView.startAnimation(anim);
            } else {
                final HeightAnimation anim = new HeightAnimation(alternativeAddressView, 0, invoiceAddressView.getHeight(), false,
                        300L);
                anim.setFillAfter(true);
                anim.setAnimationListener(new RegistrationCollapseListener(this));
                alternativeAddressView.startAnimation(anim);
            }
        }
    }
}
