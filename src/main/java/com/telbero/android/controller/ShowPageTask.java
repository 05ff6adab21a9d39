package com.telbero.android.controller;

import com.telbero.android.view.TelberoActivity;

/**
 * Callback that redeems the coupon given as second path segment of the handler.
 * 
 */
final class ShowPageTask implements Runnable {

    /**
     * host.pathSegments must hold at least two entries when run() executes.
     */
    private LinkHandler host;

    ShowPageTask(final LinkHandler activityShowPageHandler) {
        this.host = activityShowPageHandler;
    }

    /**
     * Entry 1 of pathSegments is the coupon code; false is passed as the second argument of addCouponToCart.
     */
    @Override
    public final void run() {
        ((TelberoActivity) host.context).addCouponToCart((String) host.pathSegments.get(1), false);
    }
}
