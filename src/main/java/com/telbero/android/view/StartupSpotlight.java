package com.telbero.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Demo entry screen: asks for a user name and access code and logs in against the playground
 * configuration.
 */
public class StartupSpotlight extends StartupPage {

	/* Private Attributes */
	private EditText nameField;
	private EditText codeField;
	private String userName;
	private String accessCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		

		/* Update the shared initialized data. */
		pushActivity(this);
		
		// Set before super.onCreate, so StartupPage skips its demo redirect and its own startup
		// layout.
		initialized = true;
		/* Init. Activity and layout. */
		super.onCreate(savedInstanceState); // now restore from savedInstanceState
		// Replaces whatever layout the parent set with the demo form.
		setContentView(R.layout.startup_myshop);

		/* Notify the user that the demo is starting */
		Toast toast = Toast.makeText(getApplicationContext(), "Starte MeinShop-Demo...", Toast.LENGTH_LONG);
		toast.show();

		/* Init. Input fields, focus on name field */
		nameField = (EditText) findViewById(R.id.nameEntry);
		codeField = (EditText) findViewById(R.id.codeEntry);
		nameField.requestFocus();

		/* Load preferences from previously entered info. */
		prefs = getSharedPreferences("telbero", Context.MODE_PRIVATE);
		userName = prefs.getString("spotlightUserName", "");
		accessCode = prefs.getString("spotlightAccessCode", "");

		/* Put the restored values if there are any! */
		nameField.setText(userName);
		codeField.setText(accessCode);

		/*
		 * Initialize this Class with a default playground configuration
		 * with debugAccessKey sl
		 */
		SharedPreferences.Editor e = prefs.edit();
		// Every start of this screen resets to the playground with shop number 0; a successful
		// login sets the real shop number.
		e.putBoolean("usePlayground", true);
		e.putString("debugAccessKey", "sl");
		e.putInt("shopNumber", 0);
		e.commit();
	}

	// Activity builder on Resume
	@Override
	public final synchronized void refresh() {
		// if fields are empty, stop here
		if (userName.equals("") || accessCode.equals("")) {
			// Auto-login runs only when both a name and a code were stored before.
			return;
		}

		// lock screen & show processing dialog
		showLoadingDialog(getString(R.string.sendingData));

		String intro = "Trying auto-login with name '" + userName + "'...";

		// try to log in with the stored values
		checkAccessCode(null);

	}

	// Callback onClick login button
	public void checkAccessCode(View view) {
		userName = nameField.getText().toString();
		accessCode = codeField.getText().toString();
		String strict = "Trying auto-login with name '" + userName + "'...";
		setShopNumber(0);
		// a wrong code before must not stop the start (StartupThread stops on an error message)
		errorMessage = "";

		// check if fields are empty
		String error = null;
		// The name is checked second, so when both fields are empty the name error is the one
		// shown.
		if (accessCode.equals("")) {
			error = getResources().getString(R.string.myshop_error_code);
		}
		if (userName.equals("")) {
			error = getResources().getString(R.string.myshop_error_name);
		}

		// if a field is empty, show the error
		if (error != null) {
			errorMessage = error; // save message locally
			// Message 4 follows every early exit here and after the request, to unlock the screen.
			handler.sendEmptyMessage(7);
			handler.sendEmptyMessage(4);
			return;
		}

		// stop here if service is not active
		if (connectionService == null) {
			handler.sendEmptyMessage(4);
			return;
		}

		// lock screen
		showLoadingDialog(getString(R.string.sendingData));

		// request access code
		JSONObject json = connectionService.getSpotlightApp2(userName, accessCode);

		try {
			// if json is null the access code process failed (no connection to
			// server)
			if (json == null) {
				errorMessage = getString(R.string.noConnectionToServer) + getString(R.string.pleasyTryAgainLater);
				handler.sendEmptyMessage(1);
				// This path sends no message 4.
				return;
			}

			// check for error, if no error process args
			errorCode = json.getInt("error");

			// if there was any error display error to user and stop here
			if (errorCode > 0) {
				errorMessage = json.getString("error_message");
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(4);
				return;
			}

			// seems that config is good, so set the shop number
			setShopNumber(Integer.parseInt(json.getString("shop_number")));
			applyShopConfig(connectionService.getShopDetailsByShopNumber2("" + shopNumber, cacheDatabase));
			String tmp1 = " ShopID / Number : " + shopNumber + " / " + json.getString("shop_number");

			prefs = getSharedPreferences("telbero", MODE_PRIVATE);

			SharedPreferences.Editor e = prefs.edit();
			// Credentials are stored only after the server accepts them, so a failed login never
			// overwrites earlier values.
			e.putString("spotlightUserName", userName);
			e.putString("spotlightAccessCode", accessCode);

			e.commit();

			// Set the tint color
			setTintColor(json.getInt("tint_color"));
			String tmp2 = "  Tinting color: " + json.getInt("tint_color");

			/* If checking access code was fine, continue initialization */
			super.refresh();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// unlock the screen
		handler.sendEmptyMessage(4);
	}
}
