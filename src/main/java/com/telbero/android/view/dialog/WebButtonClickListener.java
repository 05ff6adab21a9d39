package com.telbero.android.view.dialog;

import android.view.View;
import android.widget.Button;

import com.telbero.android.app12535.R;

/**
 *
 *         Click listener for button clicks in web dialog.
 */
final class WebButtonClickListener implements View.OnClickListener {

    /**
     * dialog containing the buttons.
     */
    private ShopTermsDialog dialog;

    /**
     * @param dialog dialog containing the buttons
     */
    WebButtonClickListener(final ShopTermsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.closeButton:
            // 66 is the activity-managed id of the shop terms dialog.
            dialog.activity.removeDialog(66);
            break;
        default:
            // Only Buttons carrying a tag count as section links; the tag holds the HTML of that
            // section.
            if (view instanceof Button && view.getTag() != null) {
                Button button = (Button) view;

                /*
                 * replace the content of the WebView
                 */
                dialog.termsWebView.clearView();
                dialog.termsWebView.loadDataWithBaseURL("fake://fake.com",
                        (String) view.getTag(), "text/html", "utf-8", null);
                dialog.titleView.setText(button.getText());

                /*
                 * show the usual view
                 */
                dialog.setTermsVisible(true);
            }
            break;
        }
    }

}
