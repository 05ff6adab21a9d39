/*
 * Shows the account screen: the mail address, plus buttons that open the change-mail and
 * change-password dialogs. On construction it reads cached user fields from the "telbero"
 * preferences and the activity. If any required field is empty, it shows the loading message and
 * starts an AccountLoader; otherwise it reveals the content at once. refreshAccountData copies
 * fresh values from accountData into this view and into the activity. showText is the callback
 * through which the mail dialog reports a new address.
 */
package com.telbero.android.view.tablet;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.controller.callback.TextCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.UserInfo;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.dialog.ChangeEmailDialog;
import com.telbero.android.view.dialog.ChangePasswordDialog;

public class MyAccountView extends FrameLayout implements View.OnClickListener, TextCallback, Cacheable {

	/**
	 * Empty defaults keep the length checks in the constructor free of nulls.
	 */
	private String mail = "";
	private String firstName = "";
	private String surname = "";
	private String street = "";
	private String street2 = "";
	private String city = "";
	private String zipcode = "";
	private String company = "";
	private String countryId = "";
	private String stateId = "";

	private TextView mailAddressText = null;

	private RelativeLayout layoutWrapper = null;
	private ProgressBar progressBar = null;
	/**
	 * Created during field initialisation, so it already exists when the constructor body runs.
	 */
	protected Handler handler = new MyAccountHandler(this);
	/**
	 * Must be set before refreshAccountData is called, because that method reads it without a null
	 * check.
	 */
	protected UserInfo accountData;
	protected TelberoActivity activity;

	private TypefaceApplier helper;
	// UI Elements
	private TextView accountDataHeader;
	private TextView passwordHeader;
	private TextView pushHeader;

	private Button changePasswordButton;

	private Button changeMailButton;

	private ToggleButton pushButton;

	private SharedPreferences prefs;
	
	public MyAccountView(Context context) {
		super(context);
		activity = (TelberoActivity) context;
		prefs = activity.getSharedPreferences("telbero", Context.MODE_PRIVATE);
		helper = new TypefaceApplier(activity);
		// The parent background is cleared only if a View parent already exists when the
		// constructor runs.
		final ViewParent viewParent = getParent();
		if (viewParent != null && viewParent instanceof View) {
			((View) viewParent).setBackground(null);
		}
		
		inflate(activity, R.layout.my_account, this);
		
		layoutWrapper = (RelativeLayout) findViewById(R.id.RelativeLayout_layoutwrapper);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mailAddressText = (TextView) findViewById(R.id.mailAddress);
		
		accountDataHeader = (TextView)findViewById(R.id.accountDataHeader);
		passwordHeader = (TextView)findViewById(R.id.passwordHeader);
		pushHeader = (TextView)findViewById(R.id.pushHeader);
		changePasswordButton = (Button)findViewById(R.id.button_change_password);
		changeMailButton = (Button)findViewById(R.id.button_change_mail);
		pushButton = (ToggleButton)findViewById(R.id.pushServiceButton);
		// The toggle reflects the stored "usePush" flag, which defaults to false, even though the
		// toggle is hidden just below.
		pushButton.setChecked(prefs.getBoolean("usePush", false));
		
		helper.applyRobotoLight(mailAddressText, accountDataHeader,
				passwordHeader, pushHeader, changePasswordButton,
				changeMailButton, pushButton);
		// The push header and toggle are hidden whatever the stored setting is.
		pushHeader.setVisibility(View.GONE);
		pushButton.setVisibility(View.GONE);
		changeMailButton.setOnClickListener(this);
		changePasswordButton.setOnClickListener(this);
		
		// Shadows the prefs field; both are read from the same "telbero" preferences.
		final SharedPreferences prefs = activity.getSharedPreferences("telbero", Context.MODE_PRIVATE);

		// Get values for the userdata from the sharedPreferences
		// If the values are empty, it triggers message to reload data from api
		mail = prefs.getString("username", "");
		firstName = prefs.getString("firstname", "");
		surname = prefs.getString("surname", "");
		street = prefs.getString("street", "");
		street2 = prefs.getString("street_2", "");
		zipcode = prefs.getString("zipcode", "");
		city = prefs.getString("city", "");
		// company and countryId come from the activity rather than from preferences; only
		// countryId is checked below.
		company = activity.getCompany();
		countryId = activity.getCountryId();
		stateId = prefs.getString("state_id", "");

		// The first empty field among mail, first name, surname, street, zipcode, city and country
		// triggers a single fetch. street2, company and stateId may be empty without causing one.
		if (mail.length() == 0)
			fetchAccountData();
		else if (firstName.length() == 0)
			fetchAccountData();
		else if (surname.length() == 0)
			fetchAccountData();
		else if (street.length() == 0)
			fetchAccountData();
		else if (zipcode.length() == 0)
			fetchAccountData();
		else if (city.length() == 0)
			fetchAccountData();
		else if (countryId.length() == 0)
			fetchAccountData();
		else {
			// A 60-character address, for example, is shown as its first 50 characters followed by
			// "...", 53 characters in all.
			if (mail.length() > 50) mail = mail.substring(0, 50) + "...";
			mailAddressText.setText(getResources().getString(R.string.mail_address) + ": \"" + mail + "\"");
			progressBar.setVisibility(View.GONE);
			layoutWrapper.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refreshes userdata in this view
	 */
	protected final void refreshAccountData() {
		// Every field is overwritten from accountData before anything is pushed to the activity.
		mail = accountData.getString("mail");
		firstName = accountData.getString("first_name");
		surname = accountData.getString("surname");
		company = accountData.getString("company");
		street = accountData.getString("street");
		street2 = accountData.getString("street_2");
		zipcode = accountData.getString("zipcode");
		city = accountData.getString("city");
		countryId = accountData.getString("country_id");
		stateId = accountData.getString("state_id");
		
		activity.setUsername(mail);
		activity.setFirstName(firstName);
		activity.setSurname(surname);
		activity.setStreet(street);
		activity.setStreet2(street2);
		activity.setZipcode(zipcode);
		activity.setCity(city);
		activity.setCountryId(countryId);
		activity.setCompany(company);
		activity.setStateId(stateId);

		// Truncation happens after setUsername, so the activity receives the full address while
		// the view shows the shortened one.
		if (mail.length() > 50) mail = mail.substring(0, 50) + "...";
		mailAddressText.setText(getResources().getString(R.string.account) + ": \"" + mail + "\"");
		progressBar.setVisibility(View.GONE);
		layoutWrapper.setVisibility(View.VISIBLE);
	}

	private void fetchAccountData() {
		// The loading message is shown before the loader thread starts; the progress bar stays
		// until refreshAccountData reveals the content.
		activity.showLoadingMessage();	
		new AccountLoader(MyAccountView.this).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_change_password:
				final ChangePasswordDialog pwDialog = new ChangePasswordDialog(activity);
				pwDialog.show();
				// initViews is called after show(), once the dialog has been created.
				pwDialog.initViews();
				break;
			case R.id.button_change_mail:
				final ChangeEmailDialog mailDialog = new ChangeEmailDialog(activity);
				mailDialog.show();
				// Passes the current mail, which may already be shortened with "...", and this
				// view as the TextCallback that later receives showText.
				mailDialog.show(mail, MyAccountView.this);
				break;
		}
	}

	@Override
	public final void showText(CharSequence text) {
		/**
		 * this method is used on successfully changing user mail.
		 * Textfield is updated
		 */
		mail = text.toString();
		// Unlike the other paths, the new address is shown here without the 50-character cut.
		mailAddressText.setText(getResources().getString(R.string.mail_address) + ": \"" + mail + "\"");
	}
}
