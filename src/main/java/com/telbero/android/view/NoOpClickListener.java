/*
 * Dialog button handler whose click does nothing; it neither uses nor stores the activity it is
 * given.
 */
package com.telbero.android.view;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener{
	NoOpClickListener(TelberoActivity activity){
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which){
	}
}
