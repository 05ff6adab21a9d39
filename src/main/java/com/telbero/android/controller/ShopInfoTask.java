/*
 * Runnable that opens either the terms for the activity's current shop id or the Impressum,
 * depending on a flag fixed at construction.
 */
package com.telbero.android.controller;

import com.telbero.android.view.TelberoActivity;

/**
 * Callback that opens the shop info for the current shop or the Impressum.
 * 
 */
final class ShopInfoTask implements Runnable {

    /**
     * host.context must be a TelberoActivity in both branches, or run() throws ClassCastException.
     */
    private LinkHandler host;
    private boolean enabled;

    ShopInfoTask(final LinkHandler linkHandler, final boolean enabled) {
        this.host = linkHandler;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (enabled) {
            ((TelberoActivity) host.context).jumpToShopTerms(
                    ((TelberoActivity) host.context).getShopId());
        } else {
            ((TelberoActivity) host.context).openImpressum();
        }
    }
}
