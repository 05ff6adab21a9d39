package com.telbero.android.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * ClickListener for a dialog indicating that no payment was made in the current checkout
 */
final class PaymentAbortedClickListener implements DialogInterface.OnClickListener{
	
	/**
	 * The enclosing activity.
	 */
	private TelberoActivity activity;
	
	/**
	 * @param activity the activity.
	 */
	PaymentAbortedClickListener(TelberoActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Returns result code 21 with an intent for MadeOrdersPage whose extra
	 * "showPaymentAbortedDialog" is true. The activity is taken off the stack before finish.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which){
	    Intent madeOrders = new Intent(activity, MadeOrdersPage.class);
	    Bundle extras = new Bundle();
	    extras.putBoolean("showPaymentAbortedDialog", true);
	    madeOrders.putExtras(extras);
	    activity.setResult(21, madeOrders);
	    activity.removeActivityFromStack();
	    activity.finish();
	}
}
