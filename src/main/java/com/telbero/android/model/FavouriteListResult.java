/*
 * Parses a favourites response into favourite entries, shop items and plain values, then joins
 * them by shop item id. "favourite_list_items" becomes AttributeMaps sorted with
 * OrderIndexComparator. "items" becomes ShopItems keyed by their id. Every other key is stored as
 * a string. getShopItem, getFavouriteId and getAvailableUnits look up across these structures, so
 * they only give results after the JSON constructor has run.
 */
package com.telbero.android.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavouriteListResult extends JsonModel {
    /**
     * Holds AttributeMap entries, ordered by OrderIndexComparator once parsing finishes.
     */
    private LinkedList favouriteItems = new LinkedList();
    /**
     * Maps shop item id strings to ShopItem; a repeated id keeps the last item read.
     */
    private HashMap shopItemsById = new HashMap();

    /**
     * Builds an empty result: no favourites, no shop items and a favourite count of 0.
     */
    public FavouriteListResult() {}
    public FavouriteListResult(JSONObject jsonObject) { parse(jsonObject); }

    private void parse(JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
            while (true) {
                if (!keys.hasNext()) {
                    // The sort only runs when key iteration ends normally; a JSONException from
                    // the outer loop returns with the list unsorted.
                    Collections.sort(favouriteItems, new OrderIndexComparator());
                    return;
                }
                String key = (String) keys.next();
                // A "favourite_list_items" key whose value is not an array falls through and is
                // stored as a plain string value.
                if (key.equals("favourite_list_items") && (jsonObject.get("favourite_list_items") instanceof JSONArray)) {
                    JSONArray favouritesArray = jsonObject.getJSONArray("favourite_list_items");
                    int i = 0;
                    while (i < favouritesArray.length()) {
                        // Each entry has its own try block, so a malformed entry is skipped and
                        // later entries are still read.
                        try {
                            AttributeMap favourite = new AttributeMap();
                            // Each array element must wrap its fields in a "FavouriteListItem"
                            // object.
                            JSONObject favouriteJson = favouritesArray.getJSONObject(i).getJSONObject("FavouriteListItem");
                            Iterator favouriteKeys = favouriteJson.keys();
                            while (favouriteKeys.hasNext()) {
                                String favouriteKey = (String) favouriteKeys.next();
                                favourite.setValue(favouriteKey, favouriteJson.getString(favouriteKey));
                            }
                            this.favouriteItems.add(favourite);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i += 1;
                    }
                    continue;
                }
                if (key.equals("items") && (jsonObject.get("items") instanceof JSONArray)) {
                    JSONArray itemsArray = jsonObject.getJSONArray("items");
                    int j = 0;
                    // a parse error stops reading the remaining items
                    try {
                        while (j < itemsArray.length()) {
                            ShopItem shopItem = new ShopItem();
                            shopItem.parse(itemsArray.getJSONObject(j).getJSONObject("ShopItem"));
                            // Shop items are keyed by their "id" value, which getShopItem and
                            // getAvailableUnits look up through shop_item_id.
                            this.shopItemsById.put(shopItem.getString("id"), shopItem);
                            j += 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Keys other than the two arrays are kept as strings in the inherited values map.
                this.values.put(key, jsonObject.getString(key.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final ShopItem getShopItem(String id) {
        if (id == null) return null;
        return (ShopItem) this.shopItemsById.get(id);
    }

    /**
     * Scans favourites in sorted order and returns the id of the first one whose trimmed
     * shop_item_id equals the argument, ignoring case; for example " 42 " matches "42". The
     * argument itself is not trimmed, and a null argument or no match gives "".
     */
    public final String getFavouriteId(String shopItemId) {
        if (shopItemId != null) {
            int i = 0;
            while (i < this.favouriteItems.size()) {
                AttributeMap favourite = (AttributeMap) this.favouriteItems.get(i);
                if ((favourite.getString("shop_item_id") != null) && (favourite.getString("shop_item_id").trim().equalsIgnoreCase(shopItemId))) return favourite.getString("id");
                i += 1;
            }
        }
        return "";
    }

    /**
     * Returns the shop item's unit_amount_display only when it is non-negative and below the
     * favourite's own unit_amount_display, otherwise -1. For example, shop 3 and favourite 5 give
     * 3, and shop 5 and favourite 5 give -1. A null favourite, an unknown shop item or a
     * non-numeric value also give -1, because NumberFormatException is a RuntimeException.
     */
    public final int getAvailableUnits(AttributeMap favourite) {
        if (favourite != null) try {
            ShopItem shopItem = getShopItem(favourite.getString("shop_item_id"));
            if (shopItem == null) return -1;
            int available = Integer.parseInt(shopItem.getString("unit_amount_display"));
            if ((available < Integer.parseInt(favourite.getString("unit_amount_display"))) && (available >= 0)) return available;
            return -1;
        } catch (RuntimeException e) {
            return -1;
        }
        return -1;
    }

    public final int getItemCount() {
        return this.favouriteItems.size();
    }

    /**
     * Returns the live list, so changes made by callers affect this result.
     */
    public final LinkedList getFavouriteItems() {
        return this.favouriteItems;
    }
}
