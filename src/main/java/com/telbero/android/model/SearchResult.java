/*
 * Parses a search response into a redirect URL, price bounds, item details, shops and a has-more
 * flag. A non-empty "url" marks the result as a redirect and stops parsing before items. Otherwise
 * an "items" array fills the item list, and only then are "shops" and "has_more" read. Callers
 * should check isRedirect first, then hasItems, and use getShop to match items to shops.
 */
package com.telbero.android.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResult extends JsonModel {
    /**
     * Holds ItemDetails objects in response order.
     */
    private ArrayList items;
    private boolean redirect = false;
    private ArrayList shops;
    /**
     * Becomes true whenever "items" is an array, even an empty one.
     */
    private boolean hasItems;
    private boolean hasMore = false;
    private String url = "";

    public SearchResult() {
        this.items = new ArrayList();
        this.shops = new ArrayList();
        this.hasItems = false;
    }

    public SearchResult(JSONObject jsonObject) {
        // The parent constructor keeps the JSON object, and getRawJson returns it later as the
        // inherited json field.
        super(jsonObject);
        this.items = new ArrayList();
        this.shops = new ArrayList();
        this.hasItems = false;
        url = "";
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        try {
            if ((jsonObject.has("search_filters")) && ((jsonObject.get("search_filters") instanceof JSONArray))) jsonObject.get("search_filters");
            if ((jsonObject.has("active_filters")) && ((jsonObject.get("active_filters") instanceof JSONArray))) jsonObject.get("active_filters");
            // minAmount and maxAmount keep their "0" initialisers when the keys are missing; those
            // initialisers run before this constructor body calls parse.
            if (jsonObject.has("min_amount")) minAmount = jsonObject.getString("min_amount");
            if (jsonObject.has("max_amount")) maxAmount = jsonObject.getString("max_amount");

            // For example, url "" falls through to item parsing, while any non-empty url sets
            // redirect and leaves items, shops and hasMore at their defaults.
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
                if ((url != null) && (!url.equals(""))) {
                    redirect = true;
                    return;
                }
            }
            if ((jsonObject.has("items")) && ((jsonObject.get("items") instanceof JSONArray))) {
                this.hasItems = true;
                JSONArray itemsArray = (JSONArray) jsonObject.get("items");
                // With exactly one item, the whole response object goes to the ItemDetails
                // constructor. Otherwise each element's "ShopItem" object is read by
                // parseMediaIds. An empty array takes the else branch and adds nothing.
                if (itemsArray.length() == 1) {
                    ItemDetails itemDetails = new ItemDetails(jsonObject);
                    this.items.add(itemDetails);
                } else {
                    String itemsMessage = "Result is a list of " + itemsArray.length() + " items (ok).";
                    int i = 0;
                    while (i < itemsArray.length()) {
                        ItemDetails itemDetails = new ItemDetails();
                        itemDetails.parseMediaIds(itemsArray.getJSONObject(i).getJSONObject("ShopItem"));
                        this.items.add(itemDetails);
                        i++;
                    }
                }

                // Shops are only read when an items array is present; both branches add every
                // "Shop" object in array order.
                if ((jsonObject.has("shops")) && ((jsonObject.get("shops") instanceof JSONArray))) {
                    JSONArray shopsArray = (JSONArray) jsonObject.get("shops");
                    if (shopsArray.length() == 1) {
                        ShopInfo shopInfo = new ShopInfo();
                        shopInfo.parseShop(shopsArray.getJSONObject(0).getJSONObject("Shop"));
                        this.shops.add(shopInfo);
                    } else {
                        String shopsMessage = "Got a list of " + shopsArray.length() + " shops (ok).";
                        int n = 0;
                        while (n < shopsArray.length()) {
                            ShopInfo shopInfo = new ShopInfo();
                            shopInfo.parseShop(shopsArray.getJSONObject(n).getJSONObject("Shop"));
                            this.shops.add(shopInfo);
                            n++;
                        }
                    }
                }
                // Only has_more equal to 1 sets the flag; 0 or a missing key leave it false.
                if ((jsonObject.has("has_more")) && (jsonObject.getInt("has_more") == 1)) {
                    this.hasMore = true;
                }
            } else {
                // A response without an items array leaves hasItems false and the lists empty.
                Log.w("ApiSearchResult", "Result is unknown?");
            }
        } catch (JSONException e) {
            Log.e("ApiSearchResult", "ERROR parsing SearchResult!");
            e.printStackTrace();
        }
    }

    public final boolean isRedirect() {
        return this.redirect;
    }

    public final String getUrl() {
        return this.url;
    }

    public final boolean hasItems() {
        return this.hasItems;
    }

    public final boolean hasMore() {
        return this.hasMore;
    }

    public final ArrayList getItems() {
        return this.items;
    }

    /**
     * With no shops it returns null. With exactly one shop it returns that shop whatever id is
     * given. Otherwise it returns the first shop whose non-null id equals the argument, or null.
     */
    public final ShopInfo getShop(CharSequence id) {
        if (this.shops.size() == 0) return null;
        if (this.shops.size() == 1) return (ShopInfo) this.shops.get(0);
        Iterator iterator = this.shops.iterator();
        while (true) {
            if (!iterator.hasNext()) return null;
            ShopInfo shopInfo = (ShopInfo) iterator.next();
            if (shopInfo.getId() != null) if (shopInfo.getId().equals(id)) return shopInfo;
        }
    }

    /**
     * Both default to "0" and are overwritten only by min_amount and max_amount.
     */
    private String minAmount = "0", maxAmount = "0";
    public final String getMinAmount() {
        return minAmount;
    }
    public final String getMaxAmount() {
        return maxAmount;
    }

    public final org.json.JSONObject getRawJson() {
        return this.json;
    }
}
