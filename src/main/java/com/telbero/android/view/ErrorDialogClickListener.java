/*
 * Shows the checkout's collected errorBuffer text in an alert dialog when the view is tapped.
 */
package com.telbero.android.view;

import android.app.AlertDialog;
import android.view.View;

final class ErrorDialogClickListener implements View.OnClickListener {

	private CashpointCheckout checkout;
	ErrorDialogClickListener(CashpointCheckout checkout) {
		this.checkout = checkout;
	}
	 
	public final void onClick(View v) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(checkout);	    	
	    	builder.setMessage(checkout.errorBuffer.toString());
	    	// A null listener means OK only dismisses the dialog.
	    	builder.setNegativeButton("OK", null);	    	
	    	builder.show();
	}
}
