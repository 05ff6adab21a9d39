/*
 * Sends three dialog inputs to changeUserData on a background thread. On success it stores them as
 * first name, surname and company on the ChangeAccountSettings screen. The order differs between
 * reading and sending: the second and third inputs go first, and the first input is sent last as
 * the company. No reply sends 4, a no-connection text and 1. A nonzero error shows error_message.
 * A null or absent error field sends nothing.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.os.Message;
import android.widget.EditText;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

final class PasswordUpdateThread extends Thread {
	private ChangeAccountSettings settings;
	private EditText firstText;
	private EditText secondText;
	private EditText thirdText;
	private Dialog dialog;
	
	PasswordUpdateThread(ChangeAccountSettings settings, EditText firstText,
			EditText secondText, EditText thirdText, Dialog dialog) {
		super();
		this.settings = settings;
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;	
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.setPriority(this.getPriority() + 1);
		
		// This local shadows the field, so from here on firstText means the string and
		// this.firstText means the input.
		String firstText = this.firstText.getText().toString();
		firstText = (firstText == null) ? "" : firstText;
		
		// PASSWORT ÄNDERN
		JSONObject response = settings.connectionService.changeUserData(secondText.getText().toString(),
				thirdText.getText().toString(), firstText);
		if (response == null) {
			this.settings.handler.sendEmptyMessage(4);
			this.settings.errorMessage = this.settings.getString(R.string.noConnectionToServer)
					+ this.settings.getString(R.string.pleasyTryAgainLater);
			
			this.settings.handler.sendEmptyMessage(1);
			
		} else if(!response.isNull("error")){
			try {
				if (response.getInt("error") != 0) {
					this.settings.handler.sendEmptyMessage(4);
					this.settings.showErrorMessage(response.getString("error_message"));
				} else {
					this.settings.handler.sendEmptyMessage(4);
					// the stored name greets the user ("Hello ...")
					settings.setFirstName(secondText.getText().toString());
					settings.setSurname(thirdText.getText().toString());
					settings.setCompany(firstText);
					// The dialog is sent in message 53 and completion follows as 54, both after
					// the names are saved.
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
