/*
 * Loads one product's details on a background thread and stores the result in the owning
 * ProductDetailsPage, which holds all inputs and outputs (connectionService, cacheDatabase,
 * productVariants, handlers). run first refreshes the favourite list when needed, then fetches
 * details either by shop number or by product id. When the details came from the cache and the
 * service is online, it fetches the item's properties again and merges them into productVariants.
 * The page is told about the outcome only through handler messages and showErrorMessage, so the
 * page reads productVariants after message 15.
 */
package com.telbero.android.view;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telbero.android.app12535.R;

/**
 * Holds no result of its own; run writes into page.productVariants, so the page must not replace
 * or read that field while the thread is running.
 */
final class ProductDetailsLoader extends Thread {

    private ProductDetailsPage page = null;
    /**
     * When this is null neither lookup runs, so productVariants keeps whatever value the page
     * already held.
     */
    private CharSequence productId;

    ProductDetailsLoader(final ProductDetailsPage page, final CharSequence productId) {
        this.page = page;
        this.productId = productId;
    }

    @Override
    public final void run() {
        // Raises this thread's priority by one step from its current value; Thread.setPriority
        // throws IllegalArgumentException if the result exceeds MAX_PRIORITY.
        setPriority(getPriority() + 1);

        // The favourite list is fetched only when the page flag is exactly the string "1" and
        // either no global result exists yet or the user is not logged in; it runs synchronously,
        // so it finishes before the product lookup starts.
        if (this.page.getHasFavouriteList().equals("1") && (TelberoActivity.favouriteListResult == null || !this.page.isLoggedIn())) {
            this.page.connectionService.getFavoriteList2();
        }

        if (this.page.searchByShopNumber) {
            if (this.page.connectionService != null && this.productId != null) {
                // The shop number is turned into a string by concatenation, so 42 becomes "42".
                this.page.productVariants = this.page.connectionService.getProductDetailsByShopNumber(this.productId.toString(),
                        "" + this.page.shopNumber, this.page.cacheDatabase);
            }
        } else {
            if (this.page.connectionService != null && this.productId != null) {
                this.page.productVariants = this.page.connectionService.getProductDetails2(this.productId.toString(), this.page.cacheDatabase);
            }
        }

        // if we get no reply
        if (this.page.productVariants == null) {
            Log.e("ProductDetailsPage", "Recieved null for product!");
            // Both calls run: message 4 is sent to the page's handler, and then the send-error
            // text is shown.
            this.page.handler.sendEmptyMessage(4);
            this.page.showErrorMessage(this.page.getString(R.string.sendefehler_aufgetreten));
        } else {
            // isFromCache is asked right after the lookup, so it refers to that lookup; the item's
            // shop_item_number is wrapped in a one-element list for getShopItems.
            if (this.page.connectionService.isFromCache()) {
                ArrayList<String> needProperties = new ArrayList<String>();
                needProperties.add(this.page.productVariants.getString("shop_item_number"));

                // When offline, message 1 is sent and run returns, so message 15 is never sent for
                // cached data.
                if (this.page.connectionService == null || this.page.connectionService.isOffline()) {
                    this.page.handler.sendEmptyMessage(1);
                    return;
                } else {
                    final JSONObject itemsProperties = this.page.connectionService.getShopItems(needProperties, this.page.cacheDatabase);
                    if (itemsProperties != null) {
                        try {
                            // Items are always parsed first; children, options and option_values
                            // are each applied only when present and non-empty, and children must
                            // also be a JSONArray.
                            this.page.productVariants.parseDetailPages(itemsProperties.getJSONArray("items"));
                            if (itemsProperties.has("children")
                                    && itemsProperties.get("children") instanceof JSONArray
                                    && itemsProperties.getJSONArray("children").length() > 0)
                                this.page.productVariants.updateItems(itemsProperties.getJSONArray("children"));

                            if (itemsProperties.has("options")
                                    && itemsProperties.getJSONArray("options").length() > 0)
                                this.page.productVariants.parseOptions(itemsProperties.getJSONArray("options"));

                            if (itemsProperties.has("option_values")
                                    && itemsProperties.getJSONArray("option_values").length() > 0)
                                this.page.productVariants.parseOptionValues(itemsProperties.getJSONArray("option_values"));
                        } catch (JSONException e) {
                            // A JSONException skips the remaining merge steps, but control still
                            // reaches message 15 with partly merged data.
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Sent both for fresh results and for cached results that passed the online branch.
            this.page.mMessageHandler.sendEmptyMessage(15);

        }
    }
}
