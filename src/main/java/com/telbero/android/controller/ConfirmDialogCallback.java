/*
 * Dialog button listener that closes its dialog whichever button was pressed, and does nothing
 * else.
 */
package com.telbero.android.controller;

import android.content.DialogInterface;

final class ConfirmDialogCallback implements DialogInterface.OnClickListener
{
    ConfirmDialogCallback(ActivityHandler activityHandler)
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
