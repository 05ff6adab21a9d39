package com.telbero.android.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telbero.android.app12535.R;

/**
 * This class implements a optional screen that can be shown after a successful order.
 * The HTML-Code has to be provided via a Bundle passed in the intent with the key
 * "finish_screen_html".
 */

public class ThxForYourOrderPage extends TelberoActivity {

	/**
	 * Shows the order-confirmation HTML passed in "finish_screen_html".
	 */
	private WebView webView = null;

	public void onFertigButtonClicked(View v) {
		// leave this page
		exitToMain((Intent) null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		pushActivity(this);
		setRefreshEnabled(false);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thx_for_your_order_page_new);

		String html = getIntent().getStringExtra("finish_screen_html");

		this.webView = (WebView) findViewById(R.id.thx_for_your_order_webview);
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		String ua = this.webView.getSettings().getUserAgentString();
		// Adds a suffix to the default user agent so the page can detect this WebView.
		this.webView.getSettings().setUserAgentString(ua + " (Storefront; Mobile WebView)");
		this.webView.clearCache(true);
		// Loader for pages within the WebView
		this.webView.setWebViewClient(new ThxPageWebViewClient(this));

		if (html != null) {
			 // A base URL is given so relative links and DOM storage have an origin; when no HTML
			 // is passed, the view stays empty.
			 this.webView.loadDataWithBaseURL("fake://fake.com", html.toString(), "text/html", "utf-8", null);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
