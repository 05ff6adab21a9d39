/*
 * An activity that shows app information: a description, the version name and a build text, plus
 * back, debug and external-link controls. In single-shop mode with trusted-shop enabled it also
 * shows a terms box. Every clickable view registers this activity as its listener, and onClick
 * switches on the view id to jumpBack, jumpToDebug, browseToZxing or showTermsDialog.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.PriceUtils;

public class AppInfoPage extends TelberoActivity implements View.OnClickListener {
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		pushActivity(this);

		setContentView(R.layout.app_info_page);

		// The extras are kept in an inherited field.
		intentExtras = getIntent().getExtras();

		// Buttons
		View textViewZXingHeader = findViewById(R.id.textViewZXingHeader);
		View backButton = findViewById(R.id.backButton);
		View debugButton = findViewById(R.id.debugButton);

		// Set button listener
		textViewZXingHeader.setOnClickListener(this);
		backButton.setOnClickListener(this);
		debugButton.setOnClickListener(this);

		TextView appDescription = (TextView)findViewById(R.id.info_app_text);
		// A single-shop build shows only the description; otherwise the description is prefixed
		// with the app name and a dash.
		if (getResources().getBoolean(R.bool.singleShop)) {
			appDescription.setText(getString(R.string.app_description));
		} else {
			appDescription.setText(getString(R.string.app_name)+" - "+getString(R.string.app_description));
		}

		TextView appVersion = (TextView)findViewById(R.id.info_version_text);
		appVersion.setText(getResources().getString(R.string.version) + ": " + this.getVersionName(getApplicationContext()));

		TextView appbuildtime = (TextView)findViewById(R.id.info_build_time_text);
		appbuildtime.setText("Build: " + getString(R.string.info_build_time));

		// Button backgrounds
		tintDrawable(((Button) findViewById(R.id.backButton)).getBackground());
		tintDrawable( ((Button) findViewById(R.id.debugButton)).getBackground());
		
		//Bind terms
		if(isSingleShop() && isTrustedShop()){
			LinearLayout termsContainer = (LinearLayout) findViewById(R.id.terms_linkbox);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) termsContainer.getLayoutParams();
			// A 10-unit bottom margin is scaled by the screen density before it is applied.
			params.bottomMargin = PriceUtils.scaleForDensity(10, TelberoActivity.densityDpi);
			termsContainer.setLayoutParams(params);
			((TextView)termsContainer.findViewById(R.id.cashpoint_terms_text)).setText(Html.fromHtml(getSingleShopTermsFooterText().toString()));
			termsContainer.setBackgroundResource(android.R.color.transparent);
			termsContainer.setVisibility(View.VISIBLE);
			// Registering this activity routes taps on the box to showTermsDialog through the
			// terms_linkbox case in onClick.
			termsContainer.setOnClickListener(this);
		}
		
		if(isActionBarEnabled()){
			setBackTitleFromView(R.id.infoHeadline);
		}
	}

	public void jumpBack(View v) {
		// The caller receives RESULT_CANCELED before the page finishes.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void jumpToDebug(View v) {
		super.jumpToDebug();

	}

	public void browseToZxing(View v) {
		// ACTION_VIEW with the URL from the string resource hands the link to whatever app handles
		// it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.zxing_url)));
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		// Ids without a case are ignored.
		switch (view.getId()) {
		case R.id.textViewZXingHeader:
			browseToZxing(view);
			break;
		case R.id.backButton:
			jumpBack(view);
			break;
		case R.id.debugButton:
			jumpToDebug(view);
			break;
		case R.id.terms_linkbox:
			showTermsDialog(view);
			break;
		}
	}
}
