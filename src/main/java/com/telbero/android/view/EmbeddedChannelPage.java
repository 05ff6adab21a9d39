package com.telbero.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.LinkHandler;

/**
 * Web view with a headline that shows a channel: a start URL, given HTML, a shop's CMS page or a
 * payment page that ends in the finish screen. ChannelPage shows it full screen; the shop page
 * and the product details embed it from their layouts and set it up with init.
 */
public class EmbeddedChannelPage extends LinearLayout {

	TelberoActivity activity;
	LinkHandler controller;
	final Handler handler = new EmbeddedChannelHandler(this);
	TextView headlineView;
	MyWebView webView;
	CookieSyncManager cookieSyncManager;

	String startUrl;
	String pageContent;
	String finishScreenHtml;
	String finishScreenRedirectUrl;
	boolean cmsPage = false;
	String cmsKey;
	int shopId;
	boolean resetCartCounter = false;
	boolean overrideTitle = false;
	boolean backPressed = false;

	public EmbeddedChannelPage(TelberoActivity activity, Intent intent) {
		// A null activity falls back to the current one for the view's context.
		super(activity != null ? activity : TelberoActivity.getCurrent());
		buildViews();
		// init writes to headlineView and webView, so the views must be built first.
		init(activity, intent);
	}

	public EmbeddedChannelPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Pages from a layout get no activity here; init must run before closeWithResult, which
		// needs it.
		buildViews();
	}

	private void buildViews() {
		setOrientation(VERTICAL);
		headlineView = new TextView(getContext());
		headlineView.setTextColor(getResources().getColor(R.color.black));
		headlineView.setPadding(10, 10, 10, 10);
		addView(headlineView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		webView = new MyWebView(getContext());
		// Height 0 with weight 1 lets the web view fill what the headline leaves.
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		webView.setWebViewClient(new EmbeddedChannelWebViewClient(this));
		webView.setWebChromeClient(new EmbeddedChannelChromeClient(this));
		// The application context keeps the process-wide sync manager from holding this activity.
		cookieSyncManager = CookieSyncManager.createInstance(getContext().getApplicationContext());
	}

	/**
	 * Takes what to show from the intent's extras: title, start_url, shop_page_content, cms with
	 * shopID and cmsKey, the payment's finish_screen_redirect_url and finish_screen_html,
	 * reset_cart_counter, hideActionBar and disable_support_zoom.
	 */
	public final void init(TelberoActivity activity, Intent intent) {
		this.activity = activity != null ? activity : TelberoActivity.getCurrent();
		// Without an intent the activity's own is used, as when the page is full screen.
		if (intent == null && this.activity != null) {
			intent = this.activity.getIntent();
		}
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras == null) {
			// An empty bundle makes every getter below return its default: null, false or 0.
			extras = new Bundle();
		}
		String title = extras.getString("title");
		// An empty title counts as none.
		overrideTitle = title != null && title.length() > 0;
		headlineView.setText(title);
		// The headline shows only with a title, no hideActionBar and no action bar; with an action
		// bar the title goes there instead.
		boolean hideHeadline = !overrideTitle || extras.getBoolean("hideActionBar")
				|| (this.activity != null && this.activity.isActionBarEnabled());
		headlineView.setVisibility(hideHeadline ? View.GONE : View.VISIBLE);
		if (overrideTitle && this.activity != null && this.activity.isActionBarEnabled()) {
			this.activity.setActionBarTitle(title);
		}
		startUrl = extras.getString("start_url");
		pageContent = extras.getString("shop_page_content");
		finishScreenHtml = extras.getString("finish_screen_html");
		finishScreenRedirectUrl = extras.getString("finish_screen_redirect_url");
		cmsPage = extras.getBoolean("cms");
		cmsKey = extras.getString("cmsKey");
		// A missing shopID reads as 0.
		shopId = extras.getInt("shopID");
		resetCartCounter = extras.getBoolean("reset_cart_counter");
		// Zoom stays on unless disable_support_zoom is true.
		boolean zoom = !extras.getBoolean("disable_support_zoom");
		webView.getSettings().setSupportZoom(zoom);
		webView.getSettings().setBuiltInZoomControls(zoom);
	}

	/**
	 * Copies the connection's cookies to the web view, then loads the content.
	 */
	public final void refresh() {
		backPressed = false;
		// The content loads after the cookies are copied, not here.
		new CookieSyncTask(this).execute();
	}

	/**
	 * Loads the start URL, else the payment page, else the given HTML, else the shop's CMS page.
	 */
	final void loadContent() {
		// Order decides: a start URL wins over a payment URL. Empty URLs count as absent, but an
		// empty pageContent still counts.
		if (startUrl != null && startUrl.length() > 0) {
			webView.loadUrl(startUrl);
		} else if (finishScreenRedirectUrl != null && finishScreenRedirectUrl.length() > 0) {
			webView.loadUrl(finishScreenRedirectUrl);
		} else if (pageContent != null) {
			// Message 6 shows pageContent.
			handler.sendEmptyMessage(6);
		} else if (cmsPage) {
			handler.sendEmptyMessage(1);
			new EmbeddedChannelLoader(this).start();
		}
	}

	/**
	 * After a successful payment: shows the finish screen HTML, or closes the page without one.
	 */
	public final void sendHtmlOrFallback() {
		if (finishScreenHtml != null && finishScreenHtml.length() > 0) {
			// The finish HTML replaces pageContent so message 6 shows it.
			pageContent = finishScreenHtml;
			handler.sendEmptyMessage(6);
		} else {
			closeWithResult();
		}
	}

	/**
	 * Ends the page's activity, as after a failed or aborted payment.
	 */
	public final void closeWithResult() {
		// Always RESULT_CANCELED, also when sendHtmlOrFallback closes after a successful payment.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.removeActivityFromStack();
		activity.finish();
	}

	/**
	 * Goes back in the web history; false when there is nothing to go back to.
	 */
	public final boolean goBack() {
		if (webView.canGoBack()) {
			// Set before going back; refresh clears it again.
			backPressed = true;
			webView.goBack();
			return true;
		}
		return false;
	}

	public final void stopLoading() {
		webView.stopLoading();
		handler.sendEmptyMessage(2);
	}
}
