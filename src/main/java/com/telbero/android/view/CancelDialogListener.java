/*
 * Dialog button handler that refreshes the ChangeAccountSettings screen and then dismisses the
 * clicked dialog, whichever button was pressed.
 */
package com.telbero.android.view;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	private ChangeAccountSettings settings;
	
	CancelDialogListener(ChangeAccountSettings settings) {
		this.settings = settings;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.settings.refresh();
		dialog.dismiss();
	}
}
