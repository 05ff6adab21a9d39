package com.telbero.android.controller;

import com.telbero.android.view.TelberoActivity;

/**
 * Callback that shows the page given as second link part of the handler.
 * 
 */
final class ShowPageTask implements Runnable {

    /**
     * host.linkParts must hold at least two entries when run() executes.
     */
    private LinkHandler host;

    ShowPageTask(final LinkHandler activityShowPageHandler) {
        this.host = activityShowPageHandler;
    }

    /**
     * Entry 1 of linkParts is the page shown; false is passed as the second argument of showPage.
     */
    @Override
    public final void run() {
        ((TelberoActivity) host.context).showPage((String) host.linkParts.get(1), false);
    }
}
