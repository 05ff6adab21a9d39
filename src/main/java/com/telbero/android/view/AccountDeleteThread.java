/*
 * Sends the account's username to changeMail on a background thread and reports the outcome to the
 * ChangeAccountSettings screen through its two handlers. Any reply that leads to a message first
 * sends 4. A missing reply then stores a no-connection text and sends 1. A nonzero error shows the
 * server's error_message. Error 0 hands the dialog to messageHandler as message 53, followed by
 * 51.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.os.Message;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountDeleteThread extends Thread {
	private ChangeAccountSettings settings;
	private Dialog dialog;
	
	AccountDeleteThread(ChangeAccountSettings settings, Dialog dialog) {
		super();
		this.settings = settings;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		// delete account:
		JSONObject response = this.settings.connectionService.changeMail(settings.username);
		if (response == null) {
			this.settings.handler.sendEmptyMessage(4);
			// errorMessage is filled in before message 1 is queued, so the text is already in
			// place when that message is sent.
			this.settings.errorMessage = this.settings.getString(R.string.noConnectionToServer)
					+ this.settings.getString(R.string.pleasyTryAgainLater);

			this.settings.handler.sendEmptyMessage(1);

		} else if (!response.isNull("error")){
			try {
				if (response.getInt("error") != 0) {
					this.settings.handler.sendEmptyMessage(4);
					this.settings.showErrorMessage(response.getString("error_message"));
				} else {
					this.settings.handler.sendEmptyMessage(4);
					Message msg = new Message();
					msg.what = 53;
					msg.obj = dialog;
					settings.messageHandler.sendMessage(msg);
					settings.messageHandler.sendEmptyMessage(51);
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and the screen gets no message.
				e.printStackTrace();
			}
		}
	}
}
