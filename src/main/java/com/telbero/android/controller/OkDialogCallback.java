/*
 * Dialog button listener that closes its dialog on any button and does nothing else.
 */
package com.telbero.android.controller;

import android.content.DialogInterface;

final class OkDialogCallback implements DialogInterface.OnClickListener
{
    OkDialogCallback(ActivityHandler activityHandler)
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

}
