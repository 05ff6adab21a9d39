package com.telbero.android.view.dialog;

import android.view.View;

/**
 * Closes the image zoom dialog.
 */
final class DismissOnClickListener implements View.OnClickListener {

    /**
     * host for listener.
     */
    private ImageZoomDialog host;

    /**
     *
     * @param host dialog to close
     */
    DismissOnClickListener(final ImageZoomDialog host) {
        this.host = host;
    }

    @Override
    public void onClick(final View view) {
        // 16 is the id under which the activity manages the zoom dialog; removing by id also drops
        // the activity's saved reference.
        host.activity.removeDialog(16);
    }
}
