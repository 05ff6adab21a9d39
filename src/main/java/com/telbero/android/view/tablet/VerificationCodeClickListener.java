/*
 * Handles the dialog's confirm click: the typed code is stored in the checkout attributes, the
 * dialog closes, and the order is placed.
 */
package com.telbero.android.view.tablet;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class VerificationCodeClickListener implements View.OnClickListener {

	private TabletCashpointCheckout checkout;
	private EditText editText;
	private Dialog dialog;

	VerificationCodeClickListener(TabletCashpointCheckout checkout, EditText editText, Dialog dialog) {
		this.checkout = checkout;
		this.editText = editText;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		CharSequence code = editText.getText();
		// A null text becomes an empty string, so the key is set on every click.
		if(code == null){
			code = "";
		}
		checkout.attributes.put("verification_code",code.toString());
		dialog.dismiss();
		// The code is stored before placeOrder runs, so the attributes map already holds it.
		checkout.placeOrder();
	}
}
