package com.telbero.android.view;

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
        this.impressum.pageTexts = this.impressum.connectionService.getPlatformImprint2(this.impressum.cacheDatabase);

        // When loading returns null nothing is sent, so the progress indicator is left as it is.
        // The web view is filled by showImpressumText on the UI thread (message 0).
        if (this.impressum.pageTexts != null) {
            String logString = "Imprint loaded: " + this.impressum.pageTexts.name;
            this.impressum.handler.sendEmptyMessage(0);
        }
    }
}
