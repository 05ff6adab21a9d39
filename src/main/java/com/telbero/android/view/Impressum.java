package com.telbero.android.view;

import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.callback.RefreshCallback;
import com.telbero.android.model.LazyFields;

/**
 * Shows the platform's imprint in a web view.
 */
public class Impressum extends TelberoActivity implements RefreshCallback {

	/** imprint title in name, its HTML in brand */
	LazyFields pageTexts;
	WebView webView;
	/**
	 * Hides TelberoActivity's handler field; super.handler reaches the base one.
	 */
	Handler handler = new ImpressumHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		pushActivity(this);
		setRefreshEnabled(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum);
		webView = (WebView) findViewById(R.id.ImpressumWebView);
		setActionBarTitle(getString(R.string.impressum));
	}

	@Override
	public final void refresh() {
		if (!isFinishing()) {
			showLoadingMessage();
			new ImpressumLoader(this).start();
		}
	}

	/**
	 * Shows the loaded imprint; runs on the UI thread.
	 */
	final void showImpressumText() {
		// An empty title keeps the one set in onCreate.
		if (pageTexts.name != null && pageTexts.name.length() > 0) {
			setActionBarTitle(pageTexts.name);
		}
		// Loads the HTML with a placeholder base URL rather than plain loadData.
		webView.loadDataWithBaseURL("fake://fake.com", pageTexts.brand, "text/html", "utf-8", null);
		// Goes to the base activity's handler, not this page's own.
		super.handler.sendEmptyMessage(4);
	}
}
