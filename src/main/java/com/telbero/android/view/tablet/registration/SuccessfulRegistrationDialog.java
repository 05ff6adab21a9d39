/*
 * Shows a no-title thank-you dialog on the tablet registration activity and, when its button is
 * clicked, dismisses itself and finishes that activity with a result. The constructor binds the
 * activity and typeface helper, initViews inflates the layout and wires the button, and onClick
 * leads to dismissAndFinish.
 */
package com.telbero.android.view.tablet.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.TypefaceApplier;
import com.telbero.android.view.tablet.TabletFragmentsContainer;
import com.telbero.android.view.tablet.TabletRegistrationPage;

/**
 * dialog shown on tablets after a successful registration.
 */

public final class SuccessfulRegistrationDialog extends Dialog implements View.OnClickListener {
    private TabletRegistrationPage activity;
    private TextView thankYouTextHeader;
    private TextView thankYouTextPart2;
    private Button okButton;
    private TypefaceApplier controller;

    /**
     * constructor.
     *
     * @param context the registration activity
     */
    public SuccessfulRegistrationDialog(Context context) {
        super(context, R.style.DialogNoTitleTheme);

        activity = null;
        // The context must be a TabletRegistrationPage, or this cast throws ClassCastException.
        activity = (TabletRegistrationPage) context; // get the registration activity
        controller = new TypefaceApplier(activity);
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * initialize the views of the Dialog.
     */
    public final void initViews() {
        // initViews must run before the dialog is used, since the view fields and the click
        // listener are only set here.
        setContentView(R.layout.successful_registration_dialog_tablet);

        // thank-you text
        thankYouTextPart2 = (TextView) findViewById(R.id.thank_you_textview_part2);
        thankYouTextPart2.setText(activity.getString(R.string.registration_successful_thank_you_text));

        // registration successful header text
        thankYouTextHeader = (TextView) findViewById(R.id.thank_you_text_header);
        // The header is the resource string with "!" appended.
        thankYouTextHeader.setText(activity.getString(R.string.registration_successful_header) + "!");

        // ok-button for closing the dialog
        okButton = (Button) findViewById(R.id.ok_button);

        controller.applyRobotoLight(thankYouTextPart2, thankYouTextHeader, okButton);

        // The dialog itself handles the click, routing it to onClick.
        okButton.setOnClickListener(this);
    }

    /**
     * dismiss the dialog and finish the registration activity with a result.
     */
    private void dismissAndFinish() {
        // Dismissing before finish keeps the dialog's window from outliving its activity.
        this.dismiss();
        // The result must be set before finish so the calling activity receives code 15 and this
        // intent.
        activity.setResult(15, new Intent(activity.getApplicationContext(), TabletFragmentsContainer.class));
        activity.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View view) {

        // Both ids take the same dismiss-and-finish path; any other id is ignored.
        switch (view.getId()) {
            case R.id.closeButton:
            case R.id.ok_button: {
                dismissAndFinish();
                break;
            }
        }
    }
}
