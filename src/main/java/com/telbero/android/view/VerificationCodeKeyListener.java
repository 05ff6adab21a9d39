/*
 * Key listener for the verification code field. When Enter is released, it stores the typed code
 * in the checkout cache, closes the dialog, and continues the checkout.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class VerificationCodeKeyListener implements View.OnKeyListener {

	private CashpointCheckout checkout;
	private EditText codeField;
	private Dialog dialog;

	VerificationCodeKeyListener(CashpointCheckout checkout, EditText field, Dialog dialog) {
		this.checkout = checkout;
		this.codeField = field;
		this.dialog = dialog;
	}

	@Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Checking only ACTION_UP handles each Enter press once, even though both down and up
		// events arrive.
		if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
			CharSequence text = codeField.getText();
			// A null text is stored as an empty string, so the cache always gets a string.
			if(text == null) text = "";
			this.checkout.cache.put("verification_code", text.toString());
			this.dialog.dismiss();
			this.checkout.isPlaygroundUsed();
			// Returning true consumes the Enter key. Other keys return false and reach the field
			// as normal.
			return true;
		} else return false;
	}

}
