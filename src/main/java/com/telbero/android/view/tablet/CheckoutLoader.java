package com.telbero.android.view.tablet;

import com.telbero.android.model.ShippingAddress;
import com.telbero.android.model.ShoppingCart;
import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;

/**
 * Loads the payment info, the cart and, for logged-in users, the shipping addresses for the checkout.
 */
final class CheckoutLoader extends Thread {

    private TabletCashpointCheckout checkout;

    /**
     * @param inView the checkout that receives the loaded data
     */
    CheckoutLoader(TabletCashpointCheckout inView) {
        checkout = inView;
    }

    /**
     * 
     * Attempts to retrieve the payment info, shipping info, and the cart for a given user.
     * 
     * @see Thread#run()
     */
    public final void run() {
        // setPriority throws IllegalArgumentException above Thread.MAX_PRIORITY.
        setPriority(getPriority() + 1);

        // Runs off the UI thread; these fields are read after the handler messages arrive.
        checkout.paymentInfo = checkout.connectionService.getPlatformImprint2(checkout.cacheDatabase);

        // fetch the current cart
        ShoppingCart crt = checkout.connectionService.getCart(null, checkout.currency);
        if (checkout.getResources().getBoolean(R.bool.debugLogging) && crt != null) {
            crt.toString();
        }
        if (crt != null) {
            // The cart is replaced only on error 0; otherwise the previous response stays and no
            // message reports it.
            if (crt.getInt("error") == 0) {
                checkout.checkoutResponse = crt;
                checkout.checkoutResponse.toString();
            }
        } else {
            ((TelberoActivity) checkout).handler.sendEmptyMessage(1);
        }
        
        // Sent whether or not the cart loaded.
        checkout.handler.sendEmptyMessage(36);

        if (TelberoActivity.loggedIn) {
            checkout.shippingInfo = checkout.connectionService.getUserSpiInfos(checkout.cacheDatabase);

            if (checkout.shippingInfo != null) {
                ArrayList addresses = checkout.shippingInfo.getAddresses();
                // Cleared only when shipping info arrived, so a failed fetch keeps the old list.
                checkout.items.clear();
                for (ShippingAddress address : (ArrayList<ShippingAddress>) addresses) {
                    checkout.items.add(address);
                }
                checkout.handler.sendEmptyMessage(37);
            }
        }
    }
}
