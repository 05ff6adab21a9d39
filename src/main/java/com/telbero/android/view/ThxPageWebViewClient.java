/*
 * Web client for the order thank-you page. It turns the close-event URL into a click on the page's
 * finish button, and it clears the back history after each page loads.
 */
package com.telbero.android.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ThxPageWebViewClient extends WebViewClient
{
	private ThxForYourOrderPage page;

	ThxPageWebViewClient(ThxForYourOrderPage page){
		super();	
		this.page = page;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Only this exact string is intercepted. Returning true stops the WebView from loading it.
		if(url.equals("telbero://event/close")){
        	page.onFertigButtonClicked(null);
        	return true;
        }
		// Returning false lets the WebView load every other URL itself.
		return false;
	}


	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}


	@Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Clearing after each page means back navigation cannot return to earlier pages.
        view.clearHistory();
    }
}
