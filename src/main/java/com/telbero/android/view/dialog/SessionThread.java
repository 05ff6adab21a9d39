/*
 * Asks the server to change the account e-mail to the one entered in a change-email dialog, then
 * reports through handlers. Code 4 goes to the activity's handler on every outcome except a
 * response that has no error field. A missing response also gets code 1. Status 0 stores the
 * address as the user name, sends codes 53 and 51 to the dialog's handler and posts a callback to
 * the e-mail field.
 */
package com.telbero.android.view.dialog;

import android.os.Message;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionThread extends Thread {

	final ChangeEmailDialog session;

	SessionThread(ChangeEmailDialog dialog) {

		super();
		this.session = dialog;
	}

	@Override
	public final void run() {

		int priority = this.getPriority();
		this.setPriority(priority + 1);

		// changeMail runs on this background thread rather than the thread that started it.
		JSONObject actionJson = session.activity.connectionService.changeMail(session.email
		    .toString());

		if(actionJson == null) {
			session.activity.handler.sendEmptyMessage(4);
			// The error text is set before code 1 is queued; the two strings are joined with no
			// separator.
			session.activity.errorMessage = session.activity
			    .getString(R.string.noConnectionToServer)
			    + session.activity.getString(R.string.pleasyTryAgainLater);
			session.activity.handler.sendEmptyMessage(1);

		} else if(!actionJson.isNull("error")) {
			try {
				int status = actionJson.getInt("error");
				// Any non-zero status shows the server's error_message.
				if(status != 0) {
					session.activity.handler.sendEmptyMessage(4);
					String message = actionJson.getString("error_message");
					session.activity.showErrorMessage(message);
				} else {
					session.activity.handler.sendEmptyMessage(4);
					// the next start logs in with the stored name (app_start's mail)
					session.activity.setUsername(session.email.toString());

					// end of dialog here!
					Message finishDialog = new Message();
					// Both messages go to the same handler from one thread, so 53 with the dialog
					// arrives before 51 with the e-mail.
					finishDialog.what = 53;
					finishDialog.obj = session;
					session.handler.sendMessage(finishDialog);

					// pass the e-mail address on
					Message setEmailMessage = new Message();
					setEmailMessage.what = 51;
					setEmailMessage.obj = session.email;
					session.handler.sendMessage(setEmailMessage);

					// View.post runs the callback on the UI thread.
					session.emailField.post(new CallbackRunnable(this));
				}
			} catch(JSONException logged) {
				// If the error field is not an int, or error_message is missing, the trace is
				// logged and nothing else is sent.
				logged.printStackTrace();
			}
		}
	}
}
