/*
 * Dialog click listener whose onClick ignores every click.
 */
package com.telbero.android.view;

import android.content.DialogInterface;

final class NoOpDialogClickListener2 implements DialogInterface.OnClickListener
{

	NoOpDialogClickListener2(TelberoActivity activity)
	{
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// NOOP
	}
}
