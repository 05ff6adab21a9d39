package com.telbero.android.controller;

import com.telbero.android.view.TelberoActivity;

/**
 * Task to show dialog 66.
 * 
 */
final class ShowDialog66Task implements Runnable {

    /**
     * host.context must be a TelberoActivity, or run() throws ClassCastException.
     */
    private LinkHandler host;

    ShowDialog66Task(final LinkHandler host) {
        this.host = host;
    }

    /**
     * Shows dialog id 66 through the activity's managed dialog mechanism.
     */
    @Override
    public final void run() {
        ((TelberoActivity) host.context).showDialog(66);
    }

}
