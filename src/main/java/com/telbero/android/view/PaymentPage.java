/*
 * Lists the user's stored payment methods and lets them add a credit card or bank account, pick
 * one as the default, or delete one. refresh starts a PaymentLoadThread, and loadPayments then
 * builds one payment_box per method in paymentListBox, choosing click listeners by payment group
 * and by whether stored payment data exists. The save methods fill the shared request object from
 * the form and hand it to a background thread. The expiry date lives in year and month, which
 * bindAddress sets to today and the calendar dialog changes. The image loader's thread runs only
 * between onResume and onPause.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;
import com.telbero.android.controller.image.ImageLoader;
import com.telbero.android.model.AttributeMap;
import com.telbero.android.model.PaymentMethod;
import com.telbero.android.model.UserAddress;
import com.telbero.android.model.UserPaymentMethod;
import com.telbero.android.view.calendar.CalendarDialog;
import com.telbero.android.view.calendar.DateSetListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;



public class PaymentPage extends AddressPage implements View.OnClickListener {
	/**
	 * Expiry year and zero-based Calendar month of the card being entered, shown by
	 * formatMonthAndYear and sent by saveNewCreditCard.
	 */
	protected int year;
	protected int month;
	private ViewGroup dateWrapper;
	private TextView monthText;
	private TextView yearText;
	/**
	 * Holds only the PaymentView most recently built by loadPayments.
	 */
	private PaymentView paymentView;
	/** Whether a chosen payment method is saved as the default. */
	boolean saveAsDefault = true;
	/** The validation result of the entered credit card. */
	String requestBody;

	protected PaymentPageHandler presenter = new PaymentPageHandler(this);
	/**
	 * One object shared by bindAddress, saveNewBankAccount and saveNewCreditCard, so values set by
	 * an earlier call stay in it, such as users_address_id when a card is saved later.
	 */
	protected final UserPaymentMethod request = new UserPaymentMethod();
	/**
	 * Created on the first onResume, so a loadPayments that runs before then builds views with no
	 * loader, and their images stay hidden.
	 */
	private ImageLoader controller = null;
	
	private DateSetListener dateSetListener = new PaymentCalendarListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both steps come before super.onCreate, so they are in place when the superclass setup
		// runs.
		pushActivity(this);
		suppressActionBar = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loader is built once and reused, while its thread is restarted on every resume and
		// stopped on every pause.
		if (controller == null) {
			controller = new ImageLoader(this, cacheDatabase, false, false);
		}
		controller.startLoaderThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.controller != null) {
			controller.stopThread2();
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        // Dialog 18 is opened by a click on the date wrapper; it always starts at today's date,
        // not at the chosen year and month.
        case 18: {
               final Calendar c = Calendar.getInstance();
               dialog = new CalendarDialog(this, dateSetListener, c);
               break;
        }
        default:
                dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }

	@Override
	public final void refresh() {
		// The loading message is shown first because the list is loaded on a separate thread.
		showLoadingMessage();
	
		PaymentLoadThread cal = new PaymentLoadThread(this);
		cal.start();
	}


	public final  void bindAddress(UserAddress address) {
		
		// Links the request to this address and marks it as a credit card, fills the holder name
		// as first name, a space and surname, and resets the expiry to the current month, so
		// January shows "01".
		request.setValue("users_address_id", address.getId());
		request.setPaymentMethodGroup(PaymentMethod.CREDIT_CARD);

		EditText nameText = (EditText) findViewById(R.id.credit_card_holder);
		nameText.setText(address.getString("first_name") + " "
				+ address.getString("surname"));

		dateWrapper = (ViewGroup) findViewById(R.id.credit_card_date_wrapper);
		monthText = (TextView) findViewById(R.id.credit_card_date_month);
		yearText = (TextView) findViewById(R.id.credit_card_date_year);
		
		dateWrapper.setOnClickListener(this);
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		formatMonthAndYear();
	}
	
	@Override
	public void onClick(View v) {
        // One listener serves the terms boxes, both save buttons, the date field and every delete
        // icon that loadPayments adds.
        switch(v.getId()){

		    case R.id.terms_linkbox:
			case R.id.cashpoint_terms_linkbox:
				showTermsDialog(v);
				break;
		    case R.id.newBankAccountButton:
				this.saveNewBankAccount(v);
				break;
			case R.id.credit_card_date_wrapper: {
				String named = "DatePicker was clicked " + v.toString();
				showDialog(18);
				break;
			}
			case R.id.newCreditCardButton :
				this.saveNewCreditCard(v);
				break;
		    case R.id.delete_payment_box_imageview:
				this.deleteAddressOrPaymentType(v);
				break;
		    default:
		    	break;
		}
		
	}
	public final void bindConnectionService() {
		// Fills the bank account holder from the default address, which must exist here.
		EditText nameText = (EditText) findViewById(R.id.bank_account_holder_edit_text);
		nameText.setText(addressManager.getDefaultAddress().getString("first_name") + " "
				+ addressManager.getDefaultAddress().getString("surname"));
	}

	public final void loadPayments(UserAddress address){

		LayoutInflater inflater = (LayoutInflater) baseContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// On a null address only an error is shown and the list is left unchanged.
		if (address == null) {
			this.showErrorMessage(getString(R.string.error_whileLoadingPaymentList));
		}else{

			ViewGroup wrapper = null;
			// Counts only credit and debit entries that have stored data, and decides below
			// whether the edit button is added.
			paymentMethodCounter  = 0;
			int size = address.getPaymentMethodCount();
			for (int i = 0; i < size; i++) {

				if(true){
					String named = "loadDefaultData(payment): Payment " + (i+1)
							+ " von " + address.getPaymentMethodCount();
				}

				UserPaymentMethod m = address.getPaymentMethod(i);
				// A null entry is logged and skipped, so the list can have fewer boxes than the
				// count.
				if (m == null) {
					Log.w("PaymentPage", "Got an empty payment method in loadDefaultData -> skip!");
					this.paymentListBox.invalidate();
					continue;
				}
				PaymentMethod group = m.getPaymentMethodGroup();
				if(true){
					String Method = "Got a payment method with type " + group + ", updating View...";
				}

				// Each method gets its own box, inflated with no parent and added to the list at
				// the end of the loop.
				wrapper = (ViewGroup) inflater.inflate(
						R.layout.payment_box, null);

				if (wrapper == null) {
					if(true){
						String named = "Huh, did not find wrapper for child " + i
								+ " after inflate!";
					}
					continue;
				}
	
				final ImageView view = (ImageView) wrapper
						.findViewById(R.id.payment_icon);
				
				final ViewGroup settingsBox = (ViewGroup) wrapper.findViewById(R.id.settingsBoxLieferadresse);
				settingsBox.setOnLongClickListener(new PaymentLongClickListener(this));
				// A credit or debit entry without payment data stands for adding a new one and
				// opens the matching entry form; an entry with data carries itself as the view tag
				// for the select listeners, and any other group is always tagged and tapped
				// directly.
				if(group.equals(PaymentMethod.CREDIT_CARD)){
					if(m.getPaymentData()== null ){
						settingsBox.setOnClickListener(new NewCreditCardClickListener(this));
					}else{
						settingsBox.setTag(m);
						settingsBox.setOnClickListener(new PaymentItemSelectListener(this));
					}
				}else if(group.equals(PaymentMethod.DEBIT_CARD)){
					if(m.getPaymentData()== null ){
						settingsBox.setOnClickListener(new NewDebitAccountClickListener(this));
					}else{
						settingsBox.setTag(m);
						settingsBox.setOnClickListener(new  PaymentItemClickListener(this));
					}
				}else{
					settingsBox.setTag(m);
					settingsBox.setOnClickListener(new PaymentItemTapListener(this));
				}
				
				// Only the default method's icon becomes a check mark; all others keep the
				// layout's icon.
				if (m.isDefault()) {
					view.setImageResource(R.drawable.navigation_accept);
				}
	
				// The view id is the payment type id followed by the stored record id
				if (group.equals(PaymentMethod.CREDIT_CARD)
						&& m.getPaymentData() != null) {
					// For example, a type id of 1 and a record id of 42 give the string "142" and
					// view id 142. The Bundle tag tells the delete handler the type and id. If the
					// string can't be parsed, for instance because it is too long for an int, the
					// box keeps its inflated id and only a warning is logged.
					paymentMethodCounter += 1;
					StringBuilder id = new StringBuilder();
					id.append(PaymentMethod.CREDIT_CARD.getTypeId());
					
					id.append(m.getPaymentData().getString(
							"users_credit_card_id"));
					
					final ImageView deleteBox = (ImageView) wrapper.findViewById(R.id.delete_payment_box_imageview);
					deleteBox.setOnClickListener(this);
					final  Bundle paramsDialog = new Bundle();
					paramsDialog.putString("payment_type", PaymentMethod.CREDIT_CARD.getName());
					paramsDialog.putString("id", id.toString());
					deleteBox.setTag(paramsDialog);
					try {
						wrapper.setId(Integer.parseInt(id.toString()));
					} catch (NumberFormatException e) {
						Log.w("PaymentPage", "Payment view id not numeric: " + id);
					}
				}else if (group.equals(PaymentMethod.DEBIT_CARD)
						&& m.getPaymentData() != null) {
					// Same as the credit card branch, using the bank account record id.
					paymentMethodCounter += 1;
					StringBuilder id = new StringBuilder();
					id.append(PaymentMethod.DEBIT_CARD.getTypeId());
					id.append(m.getPaymentData().getString(
							"users_bank_account_id"));
					final ImageView deleteBox = (ImageView) wrapper.findViewById(R.id.delete_payment_box_imageview);
					deleteBox.setOnClickListener(this);
					final  Bundle paramsDialog = new Bundle();
					paramsDialog.putString("payment_type", PaymentMethod.DEBIT_CARD.getName());
					paramsDialog.putString("id", id.toString());
					deleteBox.setTag(paramsDialog);
					try {
						wrapper.setId(Integer.parseInt(id.toString()));
					} catch (NumberFormatException e) {
						Log.w("PaymentPage", "Payment view id not numeric: " + id);
					}
				}				
				wrapper.setClickable(true);
		
				ViewGroup target = (ViewGroup) wrapper.findViewById(R.id.paymentBoxTarget);
				// The view is added to the box before bindPayment fills it; with a null loader,
				// bindPayment hides the image.
				paymentView = new PaymentView(this, m, true ,
						(this.controller == null ? null : this.controller));
				target.addView(paymentView);
				paymentView.bindPayment();
				this.paymentListBox.addView(wrapper);
				
				this.paymentListBox.invalidate();
			}
			if(true){
				String named = "read new paymentMethodCountDebitAndCC - addressEntryCounter: " + this.addressEntryCounter + ", paymentMethodCountDebitAndCC: " + paymentMethodCounter;
	
			}
			// The edit button is added only when at least one stored card or account is listed;
			// findViewById returns the first editButton in the activity.
			if (paymentMethodCounter > 0) {
				View.inflate(this, R.layout.edit_address_button, paymentListBox);
				this.editButtonView = (Button) findViewById(R.id.editButton);
				this.editButtonView.setOnClickListener(new PaymentManageClickListener(
						this));
			}
			// The terms link and a 10 dp spacer are always added at the end, even when the list is
			// empty.
			this.addTermsLinkBox(this.paymentListBox);
			View spaceshim = new View(this);
			spaceshim.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, PriceUtils.dpToPx(10, TelberoActivity.densityDpi)));
			this.paymentListBox.addView(spaceshim);
			this.paymentListBox.invalidate();
		}

	}
	
	public void jumpToNewCreditCard(View view) {
		// Opens this same activity again with the credit card form selected and request code 6,
		// forwarding the caller name or "PaymentPage" when there is none.
		intentExtras = new Bundle();
		intentExtras.putString("selectedView", CheckoutStepType.payment_add_credit_cart.toString());
		if(callerName !=null && callerName.toString().length() > 0){
			intentExtras.putString("caller", callerName);
		} else {
			intentExtras.putString("caller", "PaymentPage");
		}

		currentIntent = new Intent(this.getApplicationContext(), PaymentPage.class);
		currentIntent.putExtras(intentExtras);
		this.startActivityForResult(currentIntent, 6);
	}
	public void jumpToNewDebitAccount(View view) {
		// Works like jumpToNewCreditCard, but selects the bank account form.
		intentExtras = new Bundle();
		intentExtras.putString("selectedView", CheckoutStepType.payment_add_bank_account.toString());
		if (callerName != null && callerName.toString().length() > 0) {
			intentExtras.putString("caller", callerName);
		} else {
			intentExtras.putString("caller", "PaymentPage");
		}

		currentIntent = new Intent(this.getApplicationContext(), PaymentPage.class);
		currentIntent.putExtras(intentExtras);
		this.startActivityForResult(currentIntent, 6);
	}
	@Override
	public void selectItem(View view) {
		// The local request hides the field. A view with no tag cancels and closes the page.
		// Otherwise the default is set locally before the server thread runs, and payment_id is
		// sent only for debit and credit methods. A null view sends an empty request.
		AttributeMap request = new AttributeMap();
		if (view != null) {
			
			final UserPaymentMethod paymentMethod = (UserPaymentMethod) view.getTag();
			if(paymentMethod == null){
				setResult(Activity.RESULT_CANCELED);
				finish();
				return;
			}
			addressManager.getDefaultAddress().setDefaultPaymentMethod(paymentMethod);

			request.setValue("shipping_address_id", addressManager.getDefaultAddressId());
			request.setValue("invoice_address_id", addressManager.getDefaultAddressReference());
			request.setValue("payment_method_group_id", paymentMethod.getString("payment_method_group_id"));
			if(paymentMethod.getPaymentMethodGroup().equals(PaymentMethod.DEBIT_CARD)||paymentMethod.getPaymentMethodGroup().equals(PaymentMethod.CREDIT_CARD)){
				request.setValue("payment_id", paymentMethod.getString("payment_id"));
			}
		}
		showLoadingDialog(getString(R.string.saving_selection));
		SetDefaultSpiThread cart = new SetDefaultSpiThread(this, request);
		cart.start();
	}

	public  void deleteCreditCard(View view) {
		// Only shows a toast; nothing is deleted.
		Toast.makeText(getBaseContext(), "Not yet implemented!",
				Toast.LENGTH_SHORT).show();
	}

	public void saveNewBankAccount(View view) {
		Toast.makeText(getBaseContext(), getString(R.string.checkingInputs),
				Toast.LENGTH_SHORT).show();
		// The result is set to cancelled before checking, and stays so unless something changes it
		// later.
		setResult(Activity.RESULT_CANCELED);

		EditText bankAccountHolder = (EditText) findViewById(R.id.bank_account_holder_edit_text);
		EditText bankAccountName = (EditText) findViewById(R.id.bank_name_edit_text);
		EditText bankCode = (EditText) findViewById(R.id.bank_code_edit_text);
		EditText bankAccountNumber = (EditText) findViewById(R.id.bank_account_number_edit_text);
		
		// All four fields are required; the first empty one gets focus and message 7 goes to the
		// activity's handler.
		List<View> wrongInputs = new ArrayList<View>();
		
		if(bankAccountHolder.getText().length() == 0){
			wrongInputs.add(bankAccountHolder);
		}
		if(bankAccountName.getText().length() == 0){
			wrongInputs.add(bankAccountName);
		}
		if(bankCode.getText().length() == 0){
			wrongInputs.add(bankCode);
		}
		if(bankAccountNumber.getText().length() == 0){
			wrongInputs.add(bankAccountNumber);
		}
		
		if(wrongInputs.size() > 0){
			wrongInputs.get(0).requestFocus();
			((TelberoActivity) this).handler.sendEmptyMessage(7);
		}else{
			// The bank fields are added to the shared request, which still holds any values set
			// earlier.
			request.setPaymentMethodGroup(PaymentMethod.DEBIT_CARD);
			request.setNotSetMessage("/payment_add_bank_account");
			request.setValue("delivery_address_id", addressManager.getDefaultAddressId());
			request.setValue("bank_account_holder", bankAccountHolder.getText().toString());
			request.setValue("bank_account_number", bankAccountNumber.getText().toString());
			request.setValue("bank_code", bankCode.getText().toString());
			request.setValue("bank_name", bankAccountName.getText().toString());
	
			showLoadingDialog(getString(R.string.savingBankAccountData));
	
			PaymentFinishThread thread = new PaymentFinishThread(this);
			thread.start();
		}
	}
	
	public void saveNewCreditCard(View view) {
		Toast.makeText(getBaseContext(), getString(R.string.checkingInputs),
				Toast.LENGTH_SHORT).show();
		setResult(Activity.RESULT_CANCELED);
		EditText holderText = (EditText) findViewById(R.id.credit_card_holder);
		final EditText ccnText = (EditText) findViewById(R.id.ccn);
		// Spaces are removed so "1234 5678" is sent as "12345678"; a null text gives an empty
		// number.
		String ccn = ccnText.getText() != null ? ccnText.getText().toString().replace(" ", "") : "";

		request.setNotSetMessage("/payment_add_credit_card");
		request.setValue("card_holder", holderText.getText().toString());
		request.setValue("card_number", ccn.trim());
		request.setValue("expiry_month", formatMonth(month).toString());
		request.setValue("expiry_year", Integer.toString(year));
		// The validation text is stored in requestBody, and isComplete decides whether the save
		// thread starts or message 7 is sent.
		this.requestBody = request.validateCreditCard();
		if (request.isComplete()) {
			Toast.makeText(
					getBaseContext(),getString(R.string.savingCreditCart) + " " + request.getString("card_number")+"...",
					Toast.LENGTH_SHORT).show();
			showLoadingDialog(getString(R.string.savingCreditCartData));

			PaymentRequestThread thread = new PaymentRequestThread(this);
			thread.start();
		} else {
			((TelberoActivity) this).handler.sendEmptyMessage(7);
		}
	}
	// Calendar months are zero-based; returns the month as two digits
	private static CharSequence formatMonth(int month) {
		// Shifts to a 1-based month and pads it, so 8 becomes "09" and 11 becomes "12".
		month++;
		return String.valueOf(month < 10 ? "0" : "")
				+ Integer.toString(month);
	}
	protected final void formatMonthAndYear() {
		// Needs monthText and yearText, which bindAddress looks up first.
		monthText.setText(formatMonth(month));
		yearText.setText(Integer.toString(year));
	}
	@Override
	protected void onDestroy() {
		// dateWrapper is null if bindAddress never ran.
		if(dateWrapper != null){
			dateWrapper.setOnClickListener(null);
		}
		super.onDestroy();
	}
}
