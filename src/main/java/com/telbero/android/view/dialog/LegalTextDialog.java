package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.model.ContentTexts;
import com.telbero.android.model.LazyFields;
import com.telbero.android.view.TelberoActivity;

/**
 * Legal or content text dialog.
 *
 */
public final class LegalTextDialog extends Dialog
        implements View.OnClickListener, Cacheable {

    /**
     * content text content.
     */
    private ContentTexts contentPage;

    /**
     * page type.
     */
    private PageType textType;

    /**
     * the activity the dialog is attached to.
     */
    protected TelberoActivity activity;

    /**
     * handler for data exchange between threads.
     */
    protected Handler handler;

    /**
     * legal text content.
     */
    LazyFields legalTexts;

    /**
     * title field.
     */
    private TextView titleView;

    /**
     * close button.
     */
    private ImageView closeButton;

    /**
     * web view showing the legal text.
     */
    private WebView webView;

    /**
     * progress bar to indicate loading activity.
     */
    private ProgressBar progressBar;

    /**
     * the id of this dialog.
     */
    private int dialogId;

    /**
     * Creates the dialog for a content text page.
     * @param context context to extract activity from
     * @param contentPage content page
     * @param dialogId id of the dialog
     */
    public LegalTextDialog(final Context context,
            final ContentTexts contentPage, final int dialogId) {
        // Both constructors pass this theme, so the dialog draws its own title row (dialogTitle)
        // instead of the platform title bar.
        super(context, R.style.DialogNoTitleTheme);
        this.dialogId = dialogId;
        // initViews must run before refresh, because refresh reads textType and the views that
        // initViews looks up.
        this.initViews(context, PageType.SHOP_CONTENT_TEXT);
        this.contentPage = contentPage;
        // The content page is already in memory, so no loader thread is started and the progress
        // bar is hidden at once.
        this.refresh();
    }

    /**
     * Creates the dialog and starts loading the texts of the given type.
     * @param context context to extract activity from
     * @param textType page type
     * @param dialogId the id of the dialog
     */
    public LegalTextDialog(final Context context, final PageType textType,
            final int dialogId) {
        super(context, R.style.DialogNoTitleTheme);
        this.dialogId = dialogId;

        initViews(context, textType);
        // The spinner stays visible until the loader thread reports back through the handler,
        // which then shows the loaded texts.
        progressBar.setVisibility(View.VISIBLE);
        // Loading runs off the main thread; the result returns through the ProgressHandler created
        // in initViews.
        new LoaderThread(this).start();
    }

    /**
     * Initialization of UI controls.
     * @param context context
     * @param textType text type
     */
    private void initViews(final Context context,
            final PageType textType) {
        // The cast fails at runtime unless the context is a TelberoActivity; close() needs it to
        // remove managed dialogs.
        activity = (TelberoActivity) context;
        this.textType = textType;
        this.handler = new ProgressHandler(this);

        // The content view must be set before any findViewById call, or those lookups return null.
        this.setContentView(R.layout.shop_terms_inlay);

        progressBar = (ProgressBar) this.findViewById(R.id.progessBar);
        webView = (WebView) this.findViewById(R.id.terms_webview);
        titleView = (TextView) this.findViewById(R.id.dialogTitle);

        closeButton = (ImageView) this.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(this);

        // A touch outside the window cancels the dialog directly and bypasses close(), so a
        // managed dialog is not removed there.
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Set the content text page and refresh it.
     * @param value content text page
     */
    public void setContentPage(final ContentTexts value) {
        // Switching to a content page forces the SHOP_CONTENT_TEXT branch, even if the dialog was
        // built for a legal text type.
        textType = PageType.SHOP_CONTENT_TEXT;
        contentPage = value;

        this.refresh();
    }

    /**
     * Load and refresh the content text page.
     */
    public void refresh()  {
        // The progress bar is hidden before anything is checked, so it disappears even when there
        // is nothing to show.
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        if (webView != null) {
            switch (textType) {
                case SHOP_CONTENT_TEXT:
                    if (contentPage != null) {
                        // The title is set even when the text is empty; only the body depends on a
                        // non-empty "text" value.
                        titleView.setText(contentPage.getString("title"));
                    }

                    if (contentPage != null
                            && contentPage.hasKey("text")
                            && contentPage.getString("text").length() > 0) {
                        // The old page is cleared before each load so stale content does not show
                        // while the new HTML renders.
                        webView.clearView();
                        // The HTML is loaded from a string; the base URL only gives relative links
                        // inside it something to resolve against.
                        webView.loadDataWithBaseURL("fake://fake.com",
                                contentPage.getString("text"),
                                "text/html", "utf-8", null);
                    }
                    break;
                case TELBERO_PRIVACY:
                    // legalTexts stays null until something fills it, so a refresh before that
                    // leaves both title and body unchanged.
                    if (legalTexts != null) {
                        if (legalTexts.description != null) {
                            titleView.setText(legalTexts.description);
                        }
                        if (legalTexts.image != null) {
                            webView.clearView();
                            webView.loadDataWithBaseURL("fake://fake.com",
                                    legalTexts.image, "text/html", "utf-8",
                                    null);
                        }
                    }
                    break;
                case TELBERO_IMPRINT:
                    if (legalTexts != null) {
                        if (legalTexts.name != null) {
                            titleView.setText(legalTexts.name);
                        }
                        if (legalTexts.brand != null) {
                            webView.clearView();
                            webView.loadDataWithBaseURL("fake://fake.com",
                                    legalTexts.brand, "text/html", "utf-8", null);
                        }
                    }
                    break;
                case TELBERO_TERMS:
                    if (legalTexts != null) {
                        if (legalTexts.price != null) {
                            titleView.setText(legalTexts.price);
                        }
                        if (legalTexts.stock != null) {
                            webView.clearView();
                            webView.loadDataWithBaseURL("fake://fake.com",
                                    legalTexts.stock, "text/html", "utf-8", null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Close the dialog.
     */
    private void close() {
        // -1 marks a dialog that is not managed by the activity, so it is dismissed directly
        // instead of removed by id.
        if (dialogId != -1) {
            activity.removeDialog(this.dialogId);
        } else {
            this.dismiss();
        }
    }

    /**
     * Handle click on "back" button.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Handle clicks on dialog item.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(final View view) {
        close();
    }
}
