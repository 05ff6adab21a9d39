package com.telbero.android.view;

import android.webkit.WebView;

import com.telbero.android.app12535.R;

/**
 * Background thread that fetches the imprint and shows it in the page's web view.
 */
final class ImpressumLoader extends Thread
{
    private Impressum impressum = null;

    ImpressumLoader(Impressum impressum)
    {
        this.impressum = impressum;
    }

    public final void run()
    {
        // Raises this thread one step above the priority it inherited.
        setPriority(getPriority() + 1);
        this.impressum.pageTexts = this.impressum.api.loadImpressum(this.impressum.shopId);

        // When loading returns null nothing is sent, so the progress indicator is left as it is.
        if (this.impressum.pageTexts != null) {
            String logString = "Imprint loaded: " + this.impressum.pageTexts.title;
            this.impressum.webView = ((WebView)this.impressum.findViewById(R.id.ImpressumWebView));
            // Loads the HTML with a placeholder base URL rather than plain loadData.
            this.impressum.webView.loadDataWithBaseURL("fake://fake.com", this.impressum.pageTexts.html, "text/html", "utf-8", null);
            this.impressum.progressHandler.sendEmptyMessage(4);
            this.impressum.handler.sendEmptyMessage(0);
        }
    }
}
