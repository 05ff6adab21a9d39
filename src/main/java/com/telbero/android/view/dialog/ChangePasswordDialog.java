/*
 * Dialog for changing the account password through three fields: current, new and confirmation.
 * The constructor binds the owning TelberoActivity. initViews inflates the layout, creates the
 * ActivityHandler, sizes the window and wires the buttons to onClick. On OK the new and
 * confirmation texts are compared, and a ChangePasswordThread is started with the current and new
 * fields only when they match. On success that thread posts messages 53 and 52 to this dialog's
 * handler, so initViews must run before the dialog is used.
 */
package com.telbero.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telbero.android.app12535.R;
import com.telbero.android.controller.ActivityHandler;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.TelberoActivity;

/**
 *
 * dialog to enable the password change.
 */
public final class ChangePasswordDialog extends Dialog
        implements View.OnClickListener, Cacheable {

    /**
     * handler for data exchange between threads.
     */
    protected Handler handler;

    /**
     * cancel button.
     */
    private Button cancelButton;

    /**
     * proceeding button.
     */
    private Button okButton;

    /**
     * title field.
     */
    private TextView titleView;

    /**
     * close button.
     */
    private ImageButton closeButton;

    /**
     * the activity the dialog is attached to.
     */
    TelberoActivity activity;


    /**
     * Activity context.
     * @param context context to extract activity from
     */
    public ChangePasswordDialog(final Context context) {
        super(context, R.style.DialogNoTitleTheme);
        activity = (TelberoActivity) context;
    }

    /**
     * Sets up the views for user input.
     */
    public void initViews() {

        this.setContentView(R.layout.change_password);

        // This handler must exist before OK is pressed, because ChangePasswordThread posts its
        // success messages to it.
        handler = new ActivityHandler(activity);

        // Same sizing as the email dialog: full width on phones, content width on large screens,
        // and 90 percent of the screen height in both cases.
        if (!TelberoActivity.isLargeScreen()) {
            this.getWindow().getAttributes().width = Math.round(
                    TelberoActivity.screenWidth);
            this.getWindow().getAttributes().height = Math
                    .round(TelberoActivity.screenHeight * .9F);
        } else {
            this.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
            this.getWindow().getAttributes().height = Math
                    .round(TelberoActivity.screenHeight * .9F);
        }

        cancelButton = (Button) this.findViewById(
                R.id.changePassword_cancel);
        okButton = (Button) this.findViewById(
                R.id.changePassword_ok);
        this.closeButton = (ImageButton) this
                .findViewById(R.id.closeButton);
        titleView = (TextView) this
                .findViewById(R.id.dialogTitle);
        titleView.setText(activity.getResources()
                .getString(R.string.account_change_password));

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);

    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.closeButton:
        case R.id.changePassword_cancel:
            this.dismiss();
            break;
        case R.id.changePassword_ok:

            // The fields are looked up on each click rather than kept, so their text is read at
            // the moment OK is pressed.
            EditText currentPassword = (EditText) this
                    .findViewById(R.id.changePasswordCurrent);
            EditText newPassword = (EditText) this
                    .findViewById(R.id.changePasswordNew);
            EditText confirmPassword = (EditText) this
                    .findViewById(R.id.changePasswordConfirm);

            // This is a case-sensitive exact comparison: "abc" against "abc " fails, while two
            // empty fields match and still start the change. The confirmation text is only
            // compared here and is never passed to the thread.
            if (newPassword.getText().toString()
                    .equals(confirmPassword.getText().toString())) {

                /*
                 * set a loading screen
                 */
                activity.showLoadingMessage();

                /*
                 * change the password
                 */
                new ChangePasswordThread(this, currentPassword, newPassword).start();
            } else {
                /*
                 * passwords were unequal
                 */
                activity.showErrorMessage(
                        activity.getString(R.string.change_password_unequal));
            }

            break;
        default:
            break;
        }
    }
}
