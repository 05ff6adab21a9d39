/*
 * Shows a shop's terms in a web view, switching with a pane of buttons and an optional imprint
 * section. The constructor binds every view and sizes the root to the screen height minus 100
 * pixels. loadContent then either starts a ProductDataLoadThread or calls loadImpressum, which
 * starts a ShopTermsLoader; setAccepted always takes the second path. Back first returns from the
 * terms to the buttons, and only from there removes dialog 66.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.LazyFields;
import com.telbero.android.view.TelberoActivity;

public final class ShopTermsDialog extends Dialog implements Cacheable {

	protected TelberoActivity activity;
	protected LazyFields shopData;

	/**
	 * Created in the constructor, so it is bound to the constructing thread's looper before any
	 * load starts.
	 */
	protected Handler handler;

	protected ContentTexts termsContent;

	/**
	 * Decides whether setTermsVisible(false) shows the imprint section.
	 */
	protected boolean hasImpressum = false;
	protected boolean accepted = false;

	protected TextView titleView;
	protected LinearLayout buttonContainer;
	protected WebView termsWebView;
	protected ProgressBar progressBar;
	protected ViewGroup termsContainer;

	protected ViewGroup impressumContainer;
	protected TextView impressumText;

	private ImageView closeButton;

	private RelativeLayout rootView;

	/**
	 * A field initializer, so it exists before the constructor body gives it to the close button.
	 */
	View.OnClickListener closeListener = new WebButtonClickListener(this);

	/**
	 * 
	 * @param context
	 * @param lazyFields
	 * @param showImprint
	 */
	public ShopTermsDialog(TelberoActivity context, LazyFields lazyFields, boolean showImprint) {

		super(context, R.style.DialogNoTitleTheme);

		this.activity = context;
		this.shopData = lazyFields;

		this.handler = new TermsDialogHandler(this);

		// The content is set in the constructor so every findViewById below resolves at once.
		super.setContentView(R.layout.shop_terms_dialog);

		this.rootView = (RelativeLayout) this.findViewById(R.id.rootView);
		this.closeButton = (ImageView) this.findViewById(R.id.closeButton);
		this.titleView = (TextView) this.findViewById(R.id.dialogTitle);
		this.buttonContainer = (LinearLayout) this.findViewById(R.id.buttonContainer);
		this.termsWebView = (WebView) this.findViewById(R.id.shopTerms);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progessBar);
		this.termsContainer = (ViewGroup) this.findViewById(R.id.termsContainer);
		this.impressumContainer = (ViewGroup) this.findViewById(R.id.impressumContainer);
		this.impressumText = (TextView) this.findViewById(R.id.impressumTv);

		this.setCanceledOnTouchOutside(true);

		this.termsWebView.setHorizontalScrollBarEnabled(false);

		// Example: a screen height of 1280 gives a root 1180 pixels high, filling the width.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
		    FrameLayout.LayoutParams.MATCH_PARENT, (int) (TelberoActivity.screenHeight - 100.0F));
		this.rootView.setLayoutParams(layoutParams);

		this.closeButton.setOnClickListener(closeListener);
	}

	/**
	 * shows either the terms or both buttons "legal info" and "terms and conditions".
	 * 
	 * @param visible
	 */
	final void setTermsVisible(boolean visible) {

		if(visible) {
			// Showing the terms hides the buttons and imprint, leaving the web view alone.
			this.buttonContainer.setVisibility(View.GONE);
			this.impressumContainer.setVisibility(View.GONE);
			this.termsWebView.setVisibility(View.VISIBLE);
		} else {

			this.buttonContainer.setVisibility(View.VISIBLE);
			if(this.hasImpressum) {
				this.impressumContainer.setVisibility(View.VISIBLE);
			} else {
				this.impressumContainer.setVisibility(View.GONE);
			}
			this.termsWebView.setVisibility(View.GONE);
			// The title is cleared when returning to the buttons.
			this.titleView.setText("");
		}
	}

	/**
	 * stores the accepted flag and reloads the content locally
	 * 
	 * @param hasImpressum
	 * @param accepted
	 */
	public final void setAccepted(boolean hasImpressum, boolean accepted) {

		// Reloads locally through loadImpressum rather than the product data thread.
		this.accepted = accepted;

		this.loadContent(false);
	}

	/**
	 * defer to product data thread or run local
	 */
	public final void loadContent(boolean forReal) {

		// true starts the product data thread and returns; false reloads locally.
		if(forReal) {
			// run product data load thread
			ProductDataLoadThread thread = new ProductDataLoadThread(this);
			thread.start();
			return;
		}
		this.loadImpressum();
	}

	/**
	 * clears the button container and starts the loader thread
	 */
	public final void loadImpressum() {
		// Old buttons are removed before the loader thread starts.
		this.buttonContainer.removeAllViews();
		ShopTermsLoader thread = new ShopTermsLoader(this);
		thread.start();
	}

	@Override
    public final void onBackPressed() {
		// Back leaves the terms for the button pane first; only from that pane does it remove
		// dialog 66 from the activity.
		if(this.termsWebView.getVisibility() == View.VISIBLE) {
			this.setTermsVisible(false);
		} else {
			this.activity.removeDialog(66);
		}
	}
}
