package com.telbero.android.view.tablet.account;

import com.telbero.android.app12535.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This thread requests data for the given input and refreshes the cart
 * with the result.
 *
 */
final class CouponDeleteThread extends Thread {
    /* Needed vars */
    private CartFragment controller;
    /**
     * The id of the coupon to delete.
     */
    private CharSequence input;

    /**
     * Constructor.
     *
     * @param controller The calling fragment.
     * @param couponId The id of the coupon to delete.
     */
    CouponDeleteThread(final CartFragment controller, CharSequence couponId) {
        this.controller = controller;
        this.input = couponId;
    }

    @Override
    public final void run() {

        // The priority is raised by one, as in the other loader threads.
        this.setPriority(this.getPriority() + 1);

        // The input is passed as a string to deleteCoupon.
        JSONObject result =  this.controller.activity.connectionService.deleteCoupon(this.input.toString());
        boolean isFinishing;

        // This is read only after the blocking call returns, so the request is sent even when the
        // activity finishes meanwhile.
        isFinishing = this.controller.activity.isFinishing();

        try {
            // Once the activity is finishing, the result is dropped so no dialogs or views are
            // touched.
            if (!isFinishing) {
                // A missing "error" key throws JSONException here, and that path sends no message
                // 4.
                if (result != null && result.getInt("error") == 0) {

                    if (this.controller.activity.getResources().getBoolean(R.bool.debugLogging)) {
                        String logLine = "result: " + result;
                    }

                    /* update cart with new data */
                    this.controller.cart.refreshCart(result);

                    /* update UI from main-thread */
                    this.controller.handler.sendEmptyMessage(36);

                    // Message 4 ends the activity's loading state on every branch that reaches the
                    // server result.
                    this.controller.activity.handler.sendEmptyMessage(4);
                } else if (result != null && result.getInt("error") > 0) {
                    // Message 4 goes before the error is shown, so the loading state ends first.
                    this.controller.activity.handler.sendEmptyMessage(4);
                    this.controller.activity.showErrorMessage(result.getString("error_message"));
                } else {
                    // A null result means there was no answer from the server.
                    this.controller.activity.handler.sendEmptyMessage(4);
                    this.controller.activity.showErrorMessage(this.controller.activity.getString(R.string.noConnectionToServer)
                            + this.controller.activity.getString(R.string.pleasyTryAgainLater));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
