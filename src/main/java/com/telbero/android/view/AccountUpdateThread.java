/*
 * Sends the four address inputs, the screen's country code and the state id to changeAddress2 on a
 * background thread, then reports back through the ChangeAccountSettings handlers. No reply sends
 * 4, stores a no-connection text and sends 1. A nonzero error sends 4 and shows error_message.
 * Error 0 sends 4, passes the dialog in message 53 and then sends 54. A reply whose error field is
 * null or absent sends nothing.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.os.Message;
import android.widget.EditText;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountUpdateThread extends Thread {
	private ChangeAccountSettings settings;
	private EditText firstText;
	private EditText secondText;
	private EditText thirdText;
	private EditText fourthText;
	private Dialog dialog;
	
	AccountUpdateThread(ChangeAccountSettings settings, EditText firstText,
			EditText secondText, EditText thirdText, EditText fourthText, Dialog dialog) {
		super();
		this.settings = settings;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.fourthText = fourthText;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		// The input texts are read when the thread runs, not when it is built, so edits made in
		// between are included.
		JSONObject response = this.settings.connectionService.changeAddress2(firstText.getText()
				.toString(), secondText.getText().toString(), thirdText.getText().toString(),
				fourthText.getText().toString(), this.settings.countryCode.toString(), ((TelberoActivity) settings).stateId);
		if (response == null) {
			this.settings.handler.sendEmptyMessage(4);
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
					settings.messageHandler.sendEmptyMessage(54);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
