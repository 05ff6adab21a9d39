/*
 * Dialog button listener whose click does nothing; the activity passed in is not kept.
 */
package com.telbero.android.view;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	NoOpDialogClickListener (TelberoActivity activity) {}
	
    public final void onClick(final DialogInterface dialog, final int which) {}
}
