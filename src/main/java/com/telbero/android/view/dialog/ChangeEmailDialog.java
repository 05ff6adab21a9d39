/*
 * Dialog that lets the user type a new email address, prefilled with the current one. The
 * constructor only binds the owning TelberoActivity. show(email, callback) then inflates the
 * layout, creates the ActivityHandler, sizes the window and wires the close, cancel and OK buttons
 * to onClick. OK copies the typed text into the email field, puts up the activity's loading
 * message and hands this dialog to a SessionThread, so show must run before any click.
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
import com.telbero.android.controller.callback.TextCallback;
import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.TelberoActivity;

/**
 * Respective dialog for changing the email.
 *
 */
public final class ChangeEmailDialog extends Dialog
        implements View.OnClickListener, Cacheable {

    /**
     * handler for data exchange between threads.
     */
    protected Handler handler;

    /**
     * email field.
     */
    EditText emailField;

    /**
     * new email address.
     */
    CharSequence email;

    /**
     * callback with method to set the text value in owner text view.
     */
    TextCallback callback;

    /**
     * cancel button.
     */
    private Button cancelButton;

    /**
     * proceed buttom.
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
    public ChangeEmailDialog(final Context context) {
        // The cast to TelberoActivity throws ClassCastException for any other context, and every
        // later step uses this activity.
        super(context, R.style.DialogNoTitleTheme);
        activity = (TelberoActivity) context;

    }

    /**
     * Sets up the views for user input and fills in the current email.
     */
    public void show(final CharSequence email, final TextCallback callback) {

        // Inflating the layout here rather than in the constructor means each call rebuilds the
        // views. This method does not itself display the dialog; that is left to the no-argument
        // Dialog.show().
        this.setContentView(R.layout.change_email);
        handler = new ActivityHandler(activity);
        this.email = email;
        this.callback = callback;

        // Phones get the full screen width while large screens let the content choose its width;
        // both use 90 percent of the screen height, e.g. a height of 1280 gives Math.round(1152.0)
        // = 1152.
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

        emailField = (EditText) this
                .findViewById(R.id.changeEmail_Address);

        cancelButton = (Button) this
                .findViewById(R.id.changeEmail_cancel);

        this.closeButton = (ImageButton) this
                .findViewById(R.id.closeButton);

        titleView = (TextView) this
                .findViewById(R.id.dialogTitle);

        okButton = (Button) this.findViewById(R.id.changeEmail_ok);

        titleView.setText(
                activity.getResources().getString(R.string.account_change_email));

        cancelButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Prefills only a real address: null, blank text such as "  ", and the literal string
        // "null" in any letter case all leave the field empty.
        if (emailField != null && email != null
                && email.toString().trim().length() > 0
                && !email.toString().equalsIgnoreCase("null")) {
            emailField.setText(this.email);
        }

    }

    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
        case R.id.closeButton:
        case R.id.changeEmail_cancel:
            this.dismiss();
            break;
        case R.id.changeEmail_ok:
            // The typed text is stored before the thread starts, so it is already set when the
            // thread, which receives this dialog, begins.
            this.email = emailField.getText().toString();
            activity.showLoadingMessage();
            new SessionThread(this).start();
            break;
        default:
            break;
        }

    }
}
