/*
 * Runs a tablet registration flow as three pages in a ViewFlipper: the contact form, the invoice
 * address and the payment choice. onCreate builds the breadcrumb texts and the three child views,
 * and adds them to the flipper at positions 0, 1 and 2. The int step records which page is active;
 * updateStepColors and setStateFieldVisible both read it. Clicks from the child forms come back to
 * onClick, which calls a form's submit or moveToPaymentStep. The child views read and write shared
 * activity state directly, such as gender, stateId, countryCode, countryTextView, stateSpinner,
 * both addresses and payments.
 */
package com.telbero.android.view.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.view.PaymentView;
import com.telbero.android.view.TelberoActivity;

import java.util.Vector;

/**
 * The activity is passed to the child views as their click listener, so onClick gets clicks from
 * widgets in more than one flipper page; ids used in both address forms, such as the gender button
 * and the country field, are handled the same way on every page.
 */
@SuppressLint("ValidFragment")
public class TabletRegistrationPage extends TelberoActivityTablet implements View.OnClickListener, RefreshCallback, Cacheable{
	
	/**
	 * Reference to the {@link TabletRegistrationPage$RegistrationView}.
	 */
	TabletRegistrationPage$RegistrationView registrationView;
	
	/**
	 * Reference to the {@link TabletRegistrationPage$RegistrationInvoiceAddressView}.
	 */
	TabletRegistrationPage$RegistrationInvoiceAddressView invoiceAddressView;
	
	/**
	 * Reference to the {@link TabletRegistrationPage$RegistrationPaymentView}.
	 */
	private TabletRegistrationPage$RegistrationPaymentView paymentView;
	
	/**
	 * Reference to the breadcrumb container of the registration step.
	 */
	ViewGroup registrationContainer;
	
	/**
	 * Reference to the breadcrumb container of the payment address step.
	 */
	ViewGroup paymentAddressContainer;
	
	/**
	 * Reference to the breadcrumb container of the payment step.
	 */
	ViewGroup paymentContainer;
	
	/**
	 * Reference to the TextView of the registration step.
	 */
	private TextView registrationStepText;
	
	/**
	 * Reference to the TextView of the payment address step.
	 */
	private TextView paymentAddressStepText;
	
	/**
	 * Reference to the TextView of the payment step.
	 */
	private TextView paymentStepText;
	
	/**
	 * Reference to the TextView of the shipping step.
	 */
	private TextView shippingStepText;
	
	/**
	 * Reference to the ViewFlipper holding the registration, invoice address and payment views.
	 */
	ViewFlipper flipper;
	
	/**
	 * Reference to the label of the registration step
	 */
	private TextView registrationStepLabel;
	
	/**
	 * Reference to the label of the payment address step
	 */
	private TextView paymentAddressStepLabel;
	
	/**
	 * Reference to the label of the payment step
	 */
	private TextView paymentStepLabel;
	
	/**
	 * Reference to the label of the shipping step
	 */
	private TextView shippingStepLabel;
	
	/**
	 * Reference to the step of the registration-process. Stepnumber can be 1, 2, 3, 4
	 */
	int step = 1;
	
	/**
	 * Flag to indicate genders. 0=man, 1=woman
	 */
	protected int gender = 0;
	
	/**
	 * Reference to the imageloader objects.
	 */
	protected ImageLoader loader = null;
	
	boolean initialized = false;
	
	/**
	 * Reference to the shipping address
	 */
	protected UserAddress shippingAddress;
	
	/**
	 * Reference to the invoice address
	 */
	protected UserAddress invoiceAddress;
	
	/**
	 * Reference to the user´s available payments
	 */
	protected Vector payments;
	
	/**
	 * Reference to the handler of this object
	 */
	protected Handler handler = new RegistrationPageHandler(this);
	
	/**
	 * Reference to the {@link TypefaceApplier}
	 */
	TypefaceApplier breadcrumbs;
	
	/**
	 * Sets the current step to the invoice address step.
	 */
	static int setInvoiceStep(TabletRegistrationPage page, int newStep){
		// The step is set to 2 whatever newStep holds, and 2 is returned; with step at 2,
		// setStateFieldVisible looks for the state container in the invoice address entry view.
		page.step = 2;
		return 2;
	}
	
	/**
	 * Shows the next view of the flipper.
	 */
	static void showNextStep(TabletRegistrationPage page){
		// Advances exactly one flipper child from the one now shown, following the order set in
		// onCreate; neither step nor the breadcrumb colors change here, so callers must update
		// them separately.
		page.flipper.showNext();
	}
	
	/**
	 * Shows the breadcrumb containers and prepares the registration step.
	 */
	static void showRegistrationStep(TabletRegistrationPage page){
		page.registrationContainer.setVisibility(View.VISIBLE);
		page.paymentContainer.setVisibility(View.VISIBLE);
		page.paymentAddressContainer.setVisibility(View.VISIBLE);
		page.updateStepColors();
		// Binds countryTextView and stateSpinner to the contact form's widgets, so
		// registrationView must already exist, which means this runs only after onCreate.
		TabletRegistrationPage$RegistrationView.initCountryAndState(page.registrationView);
	}
	
	/**
	 * Fills the payment step and jumps to it.
	 */
	final void moveToPaymentStep(){
		// The same 15-unit density-scaled padding that selectView applies, so a box keeps its size
		// when it becomes selected or deselected.
		int padding = PriceUtils.scaleForDensity(15, TelberoActivity.densityDpi);
		// paymentView.page is this activity, so this walks this.payments; each box is inserted at
		// index 0, so payments [A, B, C] appear on screen as C, B, A.
		for(int p=0;p<paymentView.page.payments.size();p++){
			UserPaymentMethod payment = (UserPaymentMethod)paymentView.page.payments.get(p);
			PaymentMethod pmg = payment.getPaymentMethodGroup();
			ViewGroup topView = null;
			ViewGroup paymentBox = null; 
			topView = (ViewGroup)paymentView.page.inflater.inflate(R.layout.payment_box, null);
			paymentBox = (ViewGroup)topView.findViewById(R.id.settingsBoxLieferadresse);
			// Every box starts white; selectView swaps only the chosen box to the gradient
			// background.
			paymentBox.setBackgroundResource(R.drawable.rounded_corners_white);
			paymentBox.setPadding(padding, padding, padding, padding);
			
			// Each branch tags the box with its payment, which saveSelection reads back through
			// getTag; the listener depends on the group and on whether payment data exists, e.g. a
			// credit card without data gets CreditCardClickListener, and one with data gets
			// PaymentTertiaryClickListener.
			if(pmg.equals(PaymentMethod.CREDIT_CARD))
			{
				if(payment.getPaymentData()==null)
				{
					paymentBox.setTag(payment);
					paymentBox.setOnClickListener(new CreditCardClickListener(paymentView));
				}
				else
				{
					paymentBox.setTag(payment);
					paymentBox.setOnClickListener(new PaymentTertiaryClickListener(paymentView));
				}
				
			}
			else if(pmg.equals(PaymentMethod.DEBIT_CARD))
			{
				if(payment.getPaymentData()==null)
				{
					paymentBox.setTag(payment);
					paymentBox.setOnClickListener(new DebitAccountClickListener(paymentView));
				}
				else
				{
					paymentBox.setTag(payment);
					paymentBox.setOnClickListener(new PaymentSecondaryClickListener(paymentView));
				}
				
			}
			else{
				paymentBox.setTag(payment);
				paymentBox.setOnClickListener(new PaymentPrimaryClickListener(paymentView));
			}
			
			topView.setClickable(true);
			ViewGroup choosePayment = (ViewGroup)topView.findViewById(R.id.paymentBoxTarget);			
			// Each PaymentView shares the ImageLoader that onCreate created and started.
			PaymentView pv = new PaymentView(paymentView.page, payment, true, paymentView.page.loader); 
			choosePayment.addView(pv);
			pv.bindPayment();
			paymentView.paymentManagementBox.addView(topView, 0);
			// Selecting a box here also runs saveSelection, which shows a loading dialog and
			// starts a background save, so a preselected payment is saved again while the list is
			// built.
			if(payment.equals(paymentView.selectedPayment)){				
				paymentView.selectView(paymentBox);
			}				
		}
		// Called from the invoice page, showNext lands on the payment view at index 2; step is set
		// to 3 before the colors are updated, so the payment breadcrumb turns black.
		flipper.showNext();
		step = 3;
		updateStepColors();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){		
		pushActivity(this);
		suppressActionBar = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerpage);
		
		breadcrumbs = new TypefaceApplier(this);
		getCurrencyId();
		// Read before the child views are built, because the contact form's constructor prefills
		// its fields from these extras.
		intentExtras = this.getIntent().getExtras();
		
		// init all needed containers
		registrationContainer = (ViewGroup)findViewById(R.id.registerpage_breadcrumb_registration_container);
		paymentAddressContainer = (ViewGroup)findViewById(R.id.registerpage_breadcrumb_paymentaddress_container);
		paymentContainer = (ViewGroup)findViewById(R.id.registerpage_breadcrumb_payment_container);
		findViewById(R.id.registerpage_breadcrumb_shipping_container);
		findViewById(R.id.registerpage_breadcrumb_registration_forward);
		findViewById(R.id.registerpage_breadcrumb_paymentaddress_forward);
		findViewById(R.id.registerpage_breadcrumb_payment_forward);
		
		// init all needed TextViews
		registrationStepLabel = (TextView)findViewById(R.id.registerpage_breadcrumb_registration_step_label);
		paymentAddressStepLabel = (TextView)findViewById(R.id.registerpage_breadcrumb_paymentaddress_step_label);
		paymentStepLabel = (TextView)findViewById(R.id.registerpage_breadcrumb_payment_step_label);
		shippingStepLabel = (TextView)findViewById(R.id.registerpage_breadcrumb_shipping_step_label);
		breadcrumbs.applyRobotoLight(registrationStepLabel, paymentAddressStepLabel, paymentStepLabel, shippingStepLabel);
		registrationStepText = (TextView)findViewById(R.id.registerpage_breadcrumb_registration_step_text);
		paymentAddressStepText = (TextView)findViewById(R.id.registerpage_breadcrumb_paymentaddress_step_text);
		paymentStepText = (TextView)findViewById(R.id.registerpage_breadcrumb_payment_step_text);
		shippingStepText = (TextView)findViewById(R.id.registerpage_breadcrumb_shipping_step_text);
		breadcrumbs.applyRobotoLight(registrationStepText, paymentAddressStepText, paymentStepText, shippingStepText);
		
		flipper = (ViewFlipper)findViewById(R.id.registerpage_ViewFlipper);
		// The child constructors call breadcrumbs.applyRobotoLight, so breadcrumbs must be
		// assigned above before any of them is built.
		registrationView = new TabletRegistrationPage$RegistrationView(this, this);
		invoiceAddressView = new TabletRegistrationPage$RegistrationInvoiceAddressView(this, this);
		paymentView = new TabletRegistrationPage$RegistrationPaymentView(this);
		// Flipper positions match step order; showNextStep and moveToPaymentStep depend on this
		// order.
		flipper.addView(registrationView, 0);
		flipper.addView(invoiceAddressView, 1);
		flipper.addView(paymentView, 2);
		
		flipper.setInAnimation(this, R.anim.flipper_in_from_right);
		flipper.setOutAnimation(this, R.anim.flipper_out_to_left);
		
		// Starts empty; until it is filled, moveToPaymentStep adds no payment boxes.
		payments = new Vector();
		// The loader is created only if none exists, but it is started on every onCreate.
		if(loader==null) loader = new ImageLoader(this, cacheDatabase, false, false);
		loader.startLoaderThread();
	}
	
	@Override
	public final void refresh() {
		// Posts message 18 instead of acting at once, so the work runs through
		// RegistrationPageHandler rather than on the caller's thread.
		handler.sendEmptyMessage(18);
	}
	
	/**
	 * Sets the spinner visible or invisible.
	 * @param isVisible has to be true (=spinner is visible) or false (=spinner is invisible)
	 */
	@Override
	public final void setStateFieldVisible(boolean isVisible){
		// Does nothing until a stateSpinner has been bound, which initCountryAndState or
		// initDefaultAddress does.
		if (stateSpinner != null) {
			ViewGroup stateContainer;
			// The invoice entry view is inflated separately from the page, so at step 2 its
			// container must be searched there; every other step uses the contact form's
			// container.
			if (step==2) {
				stateContainer = (ViewGroup) invoiceAddressView.addressEntryView.findViewById(R.id.registration_state_container);
			} else {
				stateContainer = (ViewGroup) registrationView.findViewById(R.id.registration_state_container);
			}
			// If the layout has no state container, only the spinner itself is shown or hidden.
			if (stateContainer != null) {
				if (isVisible) stateContainer.setVisibility(View.VISIBLE);
				else  stateContainer.setVisibility(View.GONE);
			}
			else {
				if (isVisible) stateSpinner.setVisibility(View.VISIBLE);
				else  stateSpinner.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// The keyboard is hidden first; submit then either starts the registration task or reports
		// its error through message 7.
		case R.id.register_registrationNext:
			((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
			registrationView.submit();
			break;
		case R.id.registration_country:
			onTextViewCountryClicked(view);
			break;		
		case R.id.register_invoiceNext:
			((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// A checked box means the default address is used, so nothing is submitted and the
			// flow goes straight to payment; an unchecked box saves the typed address first.
			if(!invoiceAddressView.checkBox.isChecked())
			{
				invoiceAddressView.submit();
			}
			else
			{
				moveToPaymentStep();
			}					
			break;
		// Both forms toggle the one shared gender value.
		case R.id.gender_button:
			changeGender(view);
			break;			
		}
	}
	
	public void jumpToNewCreditCard(View view)
	{
		// Replaces the bundle read in onCreate, so the prefill extras are lost from this field
		// from here on; request code 6 is the one that onActivityResult checks.
		intentExtras = new Bundle();
		intentExtras.putString("selectedView", SelectedViewType.payment_add_credit_cart.toString());
		currentIntent = new Intent(getApplicationContext(), TabletPaymentPage.class);
		currentIntent.putExtras(intentExtras);
		startActivityForResult(currentIntent, 6);	
	}
	
	public void jumpToNewDebitAccount(View view)
	{
		intentExtras = new Bundle();
		intentExtras.putString("selectedView", SelectedViewType.payment_add_bank_account.toString());
		currentIntent = new Intent(getApplicationContext(), TabletPaymentPage.class);
		currentIntent.putExtras(intentExtras);
		startActivityForResult(currentIntent, 6);	
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		// Result code 28 always goes to the superclass, whatever the request code.
		if(resultCode==28){
			super.onActivityResult(requestCode, resultCode, data);
		}else{
			switch (requestCode){
				
				case 6: 
					// For request 6, OK starts a background reload of payment methods and then
					// saves the current selection at once, without waiting for the reload;
					// CANCELED is ignored; any other result goes to the superclass.
					if (resultCode == Activity.RESULT_OK) {
						showLoadingMessage();
						PaymentMethodsLoaderThread loader = new PaymentMethodsLoaderThread(paymentView);
						loader.start();
						
						updateStepColors();
						paymentView.saveSelection();			
					}
					else if(resultCode == Activity.RESULT_CANCELED){
						// nothing to do here
					}else
						super.onActivityResult(requestCode, resultCode, data);
					break;
	
				// Other request codes are dropped unless their result code was 28.
				default: 
					break;
			}
		}
	}	
	/**
	 * Changes the gender.
	 */
	public void changeGender(View view)
	{
		Button genderButton = (Button)view;
		// Toggles 0 to 1 (Mrs) and 1 to 0 (Mr); any value other than 0 becomes 0. Only the clicked
		// button's text changes, not the gender button on the other form.
		if(gender == 0){
			gender = 1;
			genderButton.setText(R.string.form_of_address_Mrs);}
		else{
			gender = 0;
			genderButton.setText(R.string.form_of_address_Mr);
		}
	}
	
	/**
	 * Updates the colors of the TextViews.
	 */
	final void updateStepColors(){
		// Exactly one breadcrumb text turns black and the rest gray; a step outside 1 to 4 leaves
		// all colors unchanged.
		switch(step)
		{
		case 1:			
			registrationStepText.setTextColor(getResources().getColor(R.color.black));
			paymentAddressStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			paymentStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			shippingStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			break;
		case 2:	
			registrationStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			paymentAddressStepText.setTextColor(getResources().getColor(R.color.black));
			paymentStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			shippingStepText.setTextColor(getResources().getColor(R.color.productlist_gray));			
			break;
		case 3:	
			registrationStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			paymentAddressStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			paymentStepText.setTextColor(getResources().getColor(R.color.black));
			shippingStepText.setTextColor(getResources().getColor(R.color.productlist_gray));			
			break;
		case 4:	
			registrationStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			paymentAddressStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			paymentStepText.setTextColor(getResources().getColor(R.color.productlist_gray));
			shippingStepText.setTextColor(getResources().getColor(R.color.black));			
			break;	
		}
	}
	
	@Override
	public void onBackPressed(){
		// Delegates fully to the superclass; neither the flipper nor step is changed here.
		super.onBackPressed();
	}
}
