package com.telbero.android.controller;

import com.telbero.android.view.TelberoActivity;

/**
 * Callback for execution of Agb / Impressum dialog.
 * 
 */
final class AgbTask implements Runnable {

    private LinkHandler host;
    /**
     * Decides which page opens: the shop's agb page when true, the Impressum when false.
     */
    private boolean enabled;

    AgbTask(final LinkHandler linkHandler, final boolean enabled) {
        this.host = linkHandler;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // host.context must be a TelberoActivity in both branches.
        if (enabled) {
            ((TelberoActivity) host.context).jumpToTextPage(
                    ((TelberoActivity) host.context).getShopId(), "agb");
        } else {
            ((TelberoActivity) host.context).openImpressum();
        }
    }
}
