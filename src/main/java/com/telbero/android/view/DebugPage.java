/*
 * A debug settings screen, backed by the "telbero" shared preferences, that switches between
 * playground and live servers, shows test shops, toggles tracking and clears the cache. onClick
 * routes each widget to its handler. Changing servers does the most work: toggleUsePlayground
 * checks the access key, flips and stores the server choice, logs the user out and finishes with
 * result 16 and a StartupPage intent. The in-shop flag is cleared while this page is open and
 * restored in onDestroy.
 */
package com.telbero.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;

import java.util.Locale;

/**
 * This adds a debug page to the app.
 */
public class DebugPage extends TelberoActivity implements View.OnClickListener {
	/**
	 * State of isInShop() when the activity was started.
	 */
	private boolean trackingAtStart = false;

	/**
	 * Button for clearing the cache.
	 */
	private Button clearCacheButton;

	/**
	 * Input to set the access key for playground.
	 */
	private EditText accessKeyInput;

	/**
	 * User preferences.
	 */
	private SharedPreferences prefs2;

	/**
	 * Toggle for showing testshops.
	 */
	private ToggleButton testshopsToggle; 

	/**
	 * Toggle for using playground.
	 */
	private ToggleButton playgroundToggle;

	/**
	 * Toggle for using tracking.
	 */
	private ToggleButton trackingToggle;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before setInShop(false) so that onDestroy can restore the value that was set
		// before this page opened.
		trackingAtStart = isInShop();
		setInShop(false);
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug);
		prefs2 = getSharedPreferences("telbero", MODE_PRIVATE);
		
		playgroundToggle = (ToggleButton) findViewById(R.id.settingsUsePlaygroundButton);
		// The saved preference wins; the inherited usePlayground field is only the fallback when
		// nothing has been stored.
		boolean usePlayground = prefs2.getBoolean("usePlayground", this.usePlayground);
		playgroundToggle.setChecked(usePlayground);
		playgroundToggle.setOnClickListener(this);
		
		accessKeyInput = (EditText) findViewById(R.id.settingsPlaygroundKeyInput);
		String accessKey = prefs2.getString("debugAccessKey", "");
		accessKeyInput.setText(accessKey);
		
		testshopsToggle = (ToggleButton) findViewById(R.id.settingsShowTestshopsButton);
		testshopsToggle.setChecked(isShowTestshops());
		testshopsToggle.setOnClickListener(this);
		
		clearCacheButton = (Button) findViewById(R.id.settingsClearCacheButton2);
		clearCacheButton.setOnClickListener(this);
		
		trackingToggle = (ToggleButton) findViewById(R.id.settingsTrackingTb);
		trackingToggle.setChecked(isGoogleAnalyticsEnabled());
		trackingToggle.setOnClickListener(this);
		
		if (isSingleShop() && isTrustedShop()) {
			// views fuer Trusted Shops Logo etc.
			LinearLayout trustedShopsContainer = (LinearLayout) findViewById(R.id.terms_linkbox);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) trustedShopsContainer.getLayoutParams();
			// Sets a 10 dp bottom margin, converted to pixels for the device density.
			params.bottomMargin = PriceUtils.dpToPx(10, TelberoActivity.densityDpi);
			trustedShopsContainer.setLayoutParams(params);
			
			// set terms text
			TextView termsTextView = (TextView) trustedShopsContainer.findViewById(R.id.cashpoint_terms_text);
			termsTextView.setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
			
			trustedShopsContainer.setBackgroundResource(android.R.color.transparent);
			trustedShopsContainer.setVisibility(View.VISIBLE);
			trustedShopsContainer.setOnClickListener(this);
		}
		if (isActionBarEnabled()) {
			setBackTitleFromView(R.id.settingsHeadline);
		}
		
		
	}

	/**
	 * Enables or disables testshops.
	 * @param view Triggering view
	 */
	public void toggleShowTestshops(View view) {
		setShowTestshops(testshopsToggle.isChecked());
		
	}

	/**
	 * Enables or disables tracking.
	 * @param view Triggering view.
	 */
	public void toggleTrackingSetting(View view) {
		setGoogleAnalyticsEnabled(trackingToggle.isChecked());
	}

	/**
	 * Enables or disables playgound and set the key.
	 * @param view Triggering view
	 */
	public void toggleUsePlayground(View view) {
		accessKeyInput = (EditText)findViewById(R.id.settingsPlaygroundKeyInput);
		boolean isOk = false;
		String accessKey = accessKeyInput.getText().toString();
		String cs = accessKey.toString();
		// Accepted keys, ignoring case, are pg, pg2, sl, live, or anything starting with dev. For
		// example, "Dev42" passes and "test" does not.
		if (cs.equalsIgnoreCase("pg") || cs.equalsIgnoreCase("pg2") || cs.equalsIgnoreCase("sl") || cs.toLowerCase(Locale.ENGLISH).startsWith("dev") || cs.equalsIgnoreCase("live")) {
			isOk = true;
		}
		if (!isOk ) {
			((ToggleButton) view).setChecked(false);
			return;
		}
		// einstellungen sichern
		SharedPreferences pref = getSharedPreferences("telbero", MODE_PRIVATE);
		boolean usePlayground = pref.getBoolean("usePlayground", this.usePlayground);
		// The new choice is the opposite of the stored value, not of the toggle's current state.
		if (usePlayground) {
			usePlayground = false;
		} else {
			usePlayground = true;
		}
		{
			SharedPreferences.Editor prefEdit = pref.edit();
			prefEdit.putBoolean("usePlayground", usePlayground);
			prefEdit.putString("debugAccessKey", accessKey.toString());
			prefEdit.commit();
			if (usePlayground) {
				Toast pgSwitchedToast = Toast.makeText(baseContext, "Now using Playground server.", Toast.LENGTH_SHORT);
				pgSwitchedToast.show();
			} else {
				Toast pgSwitchedToast = Toast.makeText(baseContext, "Now using LIVE server!", Toast.LENGTH_SHORT);
				pgSwitchedToast.show();
			}
			// Read back after the commit so the toggle shows what was actually saved.
			usePlayground = pref.getBoolean("usePlayground", this.usePlayground);
			playgroundToggle.setChecked(usePlayground);
			
			// This match is case-sensitive, so "SL" passes the key check above but gets the
			// playground indicator.
			if (accessKey.equals("sl")) {
				setIndicatorLayoutId(R.layout.indicator_spotlight);
			} else {
				setIndicatorLayoutId(R.layout.indicator_playground);
			}
			showIndicator(usePlayground);
			
			// user ausloggen
			prefEdit.putBoolean("loggedIn", false);
			prefEdit.remove("loginKey");
			prefEdit.commit();
			connectionService.setAutologinKey(null);
			setLoggedIn(false);
			
			// einfach alles neu laden
			currentIntent = new Intent(getApplicationContext(), StartupPage.class);
			// dem StartupPage den Serverwechsel mitteilen
			currentIntent.putExtra("switchServer", true);
			// Result code 16 and the switchServer extra go back to the activity that started this
			// page.
			setResult(16, currentIntent);
			
			// Taken off the activity stack that pushActivity filled before the activity finishes.
			removeActivityFromStack();
			finish();
		}
		
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// restore the state from before creating this activity
		setInShop(trackingAtStart);
		super.onDestroy();
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Each clickable view wired in onCreate has a case here. The terms box only gets a
		// listener for a trusted single shop.
		switch (v.getId()) {
		case R.id.terms_linkbox:
			showTermsDialog(v);
			break;
		case R.id.settingsUsePlaygroundButton:
			toggleUsePlayground(v);
			break;
		case R.id.settingsClearCacheButton2:
			clearCache(v);
			break;
		case R.id.settingsShowTestshopsButton:
			toggleShowTestshops(v);
			break;
		case R.id.settingsTrackingTb:
			toggleTrackingSetting(v);
			break;
		default:
			break;
		}
		
	}
}
