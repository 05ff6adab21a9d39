package com.telbero.android.view;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Calls startIntent of the activity without an intent.
 */
final class ReloadClickListener implements DialogInterface.OnClickListener{

	/**
	 * The enclosing activity
	 */
	private TelberoActivity activity;
	
	/**
	 * @param activity the enclosing activity
	 */
	ReloadClickListener(TelberoActivity activity) {
		this.activity = activity;
	}

	/**
	 * The null intent is cast to Intent so the call resolves to the Intent overload of
	 * startIntent.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which){
		activity.exitToMain((Intent)null);	
	}
}
