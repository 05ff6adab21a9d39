package com.telbero.android.controller;

import com.telbero.android.view.TelberoActivity;

/**
 * Callback for execution of Privacy dialog.
 * 
 */
final class PrivacyDialogTask implements Runnable {

    /**
     * host.context must be a TelberoActivity when this runs.
     */
    private LinkHandler host;

    PrivacyDialogTask(final LinkHandler linkHandler) {
        this.host = linkHandler;
    }

    /**
     * The privacy dialog itself is built and shown entirely by the activity.
     */
    @Override
    public final void run() {
        ((TelberoActivity) host.context).showPrivacyDialog();
    }
}
