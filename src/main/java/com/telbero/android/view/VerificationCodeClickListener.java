/*
 * Saves the entered verification code into checkout.cache, closes the dialog, and continues the
 * checkout through isPlaygroundUsed.
 */
package com.telbero.android.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class VerificationCodeClickListener implements View.OnClickListener {

	private EditText codeField;
	private CashpointCheckout checkout;
	private Dialog dialog;
	
	VerificationCodeClickListener(CashpointCheckout checkout, EditText codeField, Dialog dialog) {
		this.checkout = checkout;
		this.codeField = codeField;
		this.dialog = dialog;
	}
	  	
	public final void onClick(View v) {
  		CharSequence code = codeField.getText();
    	// A null text is stored as an empty string.
    	if (code == null) {
    		code = "";
    	}
    	checkout.cache.put("verification_code", code.toString());
    	dialog.dismiss();
    	checkout.isPlaygroundUsed();//proceed with checkout
	}
	  	
}
