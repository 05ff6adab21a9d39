package com.telbero.android.view.dialog;

import android.os.Message;
import android.widget.EditText;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the password change to the server and reports the result.
 */
final class ChangePasswordThread extends Thread {

    /**
     * current password field.
     */
    private EditText currentPassword;

    /**
     * new password field.
     */
    private EditText newPassword;

    /**
     * dialog which started the change.
     */
    private ChangePasswordDialog dialog;

    /**
     *
     * @param dialog dialog which started the change
     * @param currentPassword current password field
     * @param newPassword new password field
     */
    ChangePasswordThread(final ChangePasswordDialog dialog,
            final EditText currentPassword,
            final EditText newPassword) {
        this.dialog = dialog;
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void run() {
        /*
         * change the password
         */
        JSONObject result = this.dialog.activity.connectionService.changePassword2(
                currentPassword.getText().toString(), newPassword
                        .getText().toString());

        /*
         * error check
         */
        if (result == null) {
            // Message 4 removes the loading screen; the error text is set before message 1 so it
            // is there when the handler shows it.
            this.dialog.activity.handler.sendEmptyMessage(4);
            this.dialog.activity.errorMessage = this.dialog.activity
                    .getString(R.string.noConnectionToServer)
                    + this.dialog.activity
                            .getString(R.string.pleasyTryAgainLater);
            this.dialog.activity.handler.sendEmptyMessage(1);
        } else if (!result.isNull("error")) {
            try {
                // Any non-zero error code is treated as failure and its error_message is shown; 0
                // means success.
                if (result.getInt("error") != 0) {
                    /*
                     * remove the loading screen
                     */
                    this.dialog.activity.handler.sendEmptyMessage(4);

                    /*
                     * show the error message in dialog
                     */
                    this.dialog.activity.showErrorMessage(
                            result.getString("error_message"));
                } else {
                    /*
                     * remove the loading screen in UI thread
                     */
                    this.dialog.activity.handler.sendEmptyMessage(4);

                    /*
                     * notify the dialog's handler about the success
                     */
                    Message msg = new Message();
                    // Message 53 carries the dialog in obj so the handler knows which dialog to
                    // act on; message 52 follows it.
                    msg.what = 53;
                    msg.obj = this.dialog;
                    this.dialog.handler.sendMessage(msg);

                    this.dialog.handler.sendEmptyMessage(52);

                }

            } catch (JSONException e) {
                // If the JSON cannot be read, only the stack trace is printed and the loading
                // screen is left in place.
                e.printStackTrace();
            }
        }
    }
}
