/*
 * Builds the app info page and handles its two clickable views. onCreateView inflates the layout,
 * fills the version and build lines, and styles the text views. It registers this fragment as the
 * click listener, so onClick branches on the view id. The activity passed to the constructor must
 * be set before the view is created, because both the version text and the cache action use it.
 */
package com.telbero.android.view.tablet.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.view.TelberoActivity;
import com.telbero.android.view.tablet.TelberoActivityTablet;

@SuppressLint("ValidFragment")
public final class AppVersionFragment extends TrackedFragment implements View.OnClickListener {
	/* Needed objects */
	private TypefaceApplier styler;
	/**
	 * Host activity set in the constructor; it supplies the version name and does the cache
	 * clearing.
	 */
	private TelberoActivityTablet activity;
	private Button clearCacheButton;
	private TextView appText, versionText, buildTimeText, companyText, libText, libLinkText;

	/**
	 * Constructor
	 * 
	 * @param myActivity The activity this fragment is located in.
	 */
	public AppVersionFragment(TelberoActivityTablet myActivity) {
		this.activity = myActivity;
		// The typeface helper is bound to the same activity and is used only on the text views;
		// the button keeps its own font.
		this.styler = new TypefaceApplier(activity);
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* load the version page layout */
		View versionPage = inflater.inflate(R.layout.app_version_page, container, false);
		
		/* proxy variables */
		this.clearCacheButton = (Button) versionPage.findViewById(R.id.clearCacheButton);
		this.appText = (TextView) versionPage.findViewById(R.id.info_app_text);
		this.versionText = (TextView) versionPage.findViewById(R.id.info_version_text);
		// The version line is the localized label, a colon and the value from
		// TelberoActivity.getAppVersion for this activity.
		this.versionText.setText(getResources().getString(R.string.version) + ": " + 
				TelberoActivity.getVersionName(this.activity));
		this.buildTimeText = (TextView) versionPage.findViewById(R.id.info_build_time_text);
		// The build line is the literal "Build: " followed by the info_build_time string resource.
		this.buildTimeText.setText("Build: " + getString(R.string.info_build_time));
		this.companyText = (TextView) versionPage.findViewById(R.id.info_company_text);
		this.libText = (TextView) versionPage.findViewById(R.id.info_lib_text);
		this.libLinkText = (TextView) versionPage.findViewById(R.id.info_liblink_text);

		// Both listeners point at this fragment, so any new clickable view also needs a case in
		// onClick.
		this.clearCacheButton.setOnClickListener(this);
		this.libLinkText.setOnClickListener(this);
		
		/* apply typefaces to all elements */
		this.styler.applyRobotoLight(this.appText, this.versionText, 
				this.buildTimeText, this.companyText, 
				this.libText, this.libLinkText);

		/* return the view to Android */
		return versionPage;
	}

	/**
	 * Adds nothing to the framework behaviour.
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
		// The URL comes from a string resource and is opened with ACTION_VIEW, so whichever
		// installed app handles it shows the page.
		case R.id.info_liblink_text:
			/* open ZXing website */
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.zxing_url))));
			break;

		// Clearing is delegated to the activity with the flag false.
		case R.id.clearCacheButton:
			/* clear the currently set cache */
			this.activity.clearCacheWithFinish(false);
			break;
			
		// Clicks from any other view are ignored.
		default:
			break;
		}
	}

}
