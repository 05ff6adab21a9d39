/*
 * When a dialog is cancelled, finishes the activity held in topActivity, which need not be the
 * activity passed in.
 */
package com.telbero.android.view;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener{
	private TelberoActivity activity;
	
	FinishOnCancelListener(TelberoActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog){
		activity.topActivity.finish();
	}
}
