/*
 * Dialog button listener that closes the WriteReviewPage through closeActivity(null), whichever
 * button was pressed.
 */
package com.telbero.android.view;

import android.content.DialogInterface;

final class WriteReviewCloseListener
        implements DialogInterface.OnClickListener
{
    private WriteReviewPage page = null;

    WriteReviewCloseListener(WriteReviewPage page)
    {
        this.page = page;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.page.closeActivity(null);
    }
}
