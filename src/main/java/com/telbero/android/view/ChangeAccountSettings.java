package com.telbero.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ActivityHandler;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.controller.callback.TextCallback;
import com.telbero.android.model.UserInfo;
import com.telbero.android.view.dialog.ChangeEmailDialog;
import com.telbero.android.view.dialog.ChangePasswordDialog;

/**
 * Changes the account/settings for the user.
 */
public class ChangeAccountSettings extends TelberoActivity implements View.OnClickListener, RefreshCallback, TextCallback {

	// Text-Felder
	private TextView accountLabel = null;

	protected UserInfo accountData;

	// Account-Daten
	protected String username = "";
	private String firstName = "";
	private String lastName = "";
	private String street = "";
	private String city = "";
	private String zipCode = "";
	private String stateId = "";

	// Handler fuer Nachrichten
	protected Handler messageHandler=new ActivityHandler(this);

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration and auto init are set before super.onCreate, as in the other pages.
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_account_settings);
		// Listener fuer Edit-Buttons zuweisen
		View btnChangeMailAddress = findViewById(R.id.change_email_address);
		View btnChangePassword = findViewById(R.id.change_password);
		btnChangeMailAddress.setOnClickListener(this);
		btnChangePassword.setOnClickListener(this);
		findViewById(R.id.change_name).setOnClickListener(this);
		// Label mit Useraccount
		accountLabel = (TextView) findViewById(R.id.change_user_AccountTV);
		// For a trusted single shop the terms box uses the full width and opens the terms dialog
		// on click.
		if (isSingleShop() && isTrustedShop()) {
			// views fuer Trusted Shops Logo etc.
			LinearLayout ll = (LinearLayout) findViewById(R.id.cashpoint_terms_linkbox);
			LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams)ll.getLayoutParams();
			tempParams.leftMargin = 0;
			tempParams.rightMargin = 0;
			ll.setLayoutParams(tempParams);
			// set terms text
			TextView termsTextView = (TextView) ll.findViewById(R.id.cashpoint_terms_text);
			termsTextView.setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
			ll.setBackgroundResource(android.R.color.transparent);
			ll.setVisibility(View.VISIBLE);
			ll.setOnClickListener(this);
		}
		if (isActionBarEnabled()) {
			setBackTitleFromView(R.id.accountHeadline);
		}

	} //end of onCreate



	/**
	 * Callback for the button that changes the email address. Opens up the "change email address" dialog.
	 * @param view The triggering view.
	 */
	public void changeEmailAddress(View view) {
		ChangeEmailDialog changeEmailDialog = new ChangeEmailDialog(ChangeAccountSettings.this);
		changeEmailDialog.show();
		// initialize runs after show(), so the dialog's views already exist when the current
		// username is filled in.
		changeEmailDialog.show(username, this);

	}

	/**
	 * Callback for the button that changes the password. opens up the change password dialog.
	 * @param view The triggering view.
	 */
	public void changePassword(View view) {
		ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(ChangeAccountSettings.this);
		changePasswordDialog.show();
		changePasswordDialog.initViews();

	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {

		// Ids 48, 49 and 50 all build a plain dialog with no title.
		case 48:
			dialog = new Dialog(this, R.style.DialogNoTitleTheme);
			break;

		case 49:
			dialog = new Dialog(this, R.style.DialogNoTitleTheme);
			// name and company: the OK carries its dialog to sendChangedIndividualDataToServer
			dialog.setContentView(R.layout.change_username);
			dialog.findViewById(R.id.changeUsername_ok).setTag(dialog);
			dialog.findViewById(R.id.changeUsername_ok).setOnClickListener(this);
			break;

		case 50:
			dialog = new Dialog(this, R.style.DialogNoTitleTheme);
			break;

		// Id 54 confirms a saved username; it cannot be cancelled and only closes through its OK
		// button.
		case 54:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.username_saved);
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new CancelDialogListener(this));

			dialog = builder.create();

			break;

		default:
			dialog = super.onCreateDialog(id);
		break;
		}

		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed () {

		super.onBackPressed();
		// Runs after super.onBackPressed, which has already begun finishing the activity.
		removeActivityFromStack();
	}

	/**
	 * sends the changed address to the server and sets the new address
	 * @param view Triggering View
	 */
	public void sendChangedAddressToServer(View view) {

		// The clicked button carries its owning dialog as a tag; without that tag the cast fails
		// or the next lookup throws.
		Dialog parentDialog = (Dialog)view.getTag();

		// new street & city:
		EditText TVnewStreet = (EditText) parentDialog.findViewById(R.id.registration_street);
		EditText TVnewStreet2 = (EditText) parentDialog.findViewById(R.id.registration_street2);
		EditText TVnewZipCode = (EditText) parentDialog.findViewById(R.id.registration_zipcode);
		EditText TVnewCity = (EditText) parentDialog.findViewById(R.id.registration_city);

		showLoadingMessage();
		// The fields are handed to the thread as views, so it reads their contents itself.
		new AccountUpdateThread(ChangeAccountSettings.this, TVnewStreet, TVnewStreet2, TVnewZipCode, TVnewCity, parentDialog).start();
	}

	/**
	 * sends the changed data to the server and sets the new data
	 * @param view Triggering View
	 */
	public void sendChangedIndividualDataToServer(View view) {

		Dialog parentDialog = (Dialog)view.getTag();

		// new firstname & lastname:
		EditText TVnewFirst = (EditText) parentDialog.findViewById(R.id.changeUsername_First_Name);
		EditText TVnewLast = (EditText) parentDialog.findViewById(R.id.changeUsername_Last_Name);
		EditText TVnewCompany = (EditText) parentDialog.findViewById(R.id.changeUsername_company);

		showLoadingMessage();
		new PasswordUpdateThread(ChangeAccountSettings.this, TVnewCompany, TVnewFirst, TVnewLast, parentDialog).start();
	}

	/**
	 * sends the new mail adress to the server and sets the new mail.
	 * @param view Triggering View
	 */
	public void sendNewMailAddressToServer(View view) {

		Dialog parentDialog = (Dialog)view.getTag();

		// neue Mail:
		EditText TVnewMail = (EditText) parentDialog.findViewById(R.id.changeEmail_Address);
		// The typed address is stored in username before the request starts.
		username = TVnewMail.getText().toString();

		showLoadingMessage();
		new AccountDeleteThread(ChangeAccountSettings.this, parentDialog).start();
	}

	/**
	 * Listener Methode fuer alle Buttons und andere clickbare Komponenten
	 * @param v Der WidgetView (Button, etc), fuer den OnClick ausgeloest wurde
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.change_email_address:
			changeEmailAddress(v);
			break;
		case R.id.change_password:
			changePassword(v);
			break;
		case R.id.change_name:
			showDialog(49);
			break;
		case R.id.registration_country:
			onTextViewCountryClicked(v);
			break;
		case R.id.changeUsername_ok:
			sendChangedIndividualDataToServer(v);
			break;
		case R.id.cashpoint_terms_linkbox:
			showTermsDialog(v);
			break;
		default:
			break;
		}

	}



	/**
	 * Cancels (and dismisses) the dialog. This method is a callback triggered from dialogs.
	 * @param v The triggering view.
	 */
	public void dismissDialog(View v) {
	    Dialog parentDialog = (Dialog)v.getTag();
	    parentDialog.dismiss();
	}

	/* (non-Javadoc)
	 * @see com.telbero.android.controller.callback.RefreshCallback#refresh()
	 */
	@Override
	public final void refresh() {
		// Account data comes from the "telbero" preferences; a missing key reads as an empty
		// string.
		SharedPreferences myPrefs = getSharedPreferences("telbero", MODE_PRIVATE);
		// Account-Daten auslesen
		username = myPrefs.getString("username", "");
		firstName = myPrefs.getString("firstname", "");
		lastName = myPrefs.getString("surname", "");
		street = myPrefs.getString("street", "");
		// Strasse2 laden oder leeren String
		String street2 = myPrefs.getString("street_2", "");
		zipCode = myPrefs.getString("zipcode", "");
		city = myPrefs.getString("city", "");
		String company = getCompany();
		stateId = getCountryId();
		String state = myPrefs.getString("state_id", "");

		// Wenn einer der Eintraege leer ist, muss der User neu geladen
		// werden
		if (username.length() == 0) {
			// If any required field is empty the account is reloaded from the server instead of
			// showing the label.
			isAppInitialized();
		} else if (firstName.length() == 0) {
			isAppInitialized();
		} else if (lastName.length() == 0) {
			isAppInitialized();
		} else if (street.length() == 0) {
			isAppInitialized();
		} else if (zipCode.length() == 0) {
			isAppInitialized();
		} else if (city.length() == 0) {
			isAppInitialized();
		} else if (stateId.length() == 0) {
			isAppInitialized();
		} else {
			// Zu viele Zeichen? Dann Kz abschneiden
			if (username.length() > 50) {
				username = username.substring(0, 50) + "...";
			}
			accountLabel.setText(getResources().getString(R.string.account) + ": \"" + username + "\"");
		}
	}

	/**
	 * Manuelles Nachladen der Adressdaten
	 */
	final void isAppInitialized() {
		showLoadingMessage();
		new AccountLoadThread(this).start();
	}

	/* (non-Javadoc)
	 * @see com.telbero.android.controller.callback.TextCallback#showText(java.lang.CharSequence)
	 */
	@Override
	public final void showText(CharSequence list) {
		// The label is always updated here and never shortened, unlike in refresh.
		username = list.toString();
		accountLabel.setText(getResources().getString(R.string.account) + ": \"" + username + "\"");
	}

}
