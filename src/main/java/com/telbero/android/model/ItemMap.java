/*
 * Keeps ShopItems keyed by id, apart from the JSON value store. The JSON constructor only copies
 * top-level keys into values and never fills the item map; only addItem adds items.
 */
package com.telbero.android.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemMap extends JsonModel {
    private HashMap items = new HashMap();

    public ItemMap(JSONObject jsonObject) { parse(jsonObject); }

    public ItemMap() {}

    /**
     * An item whose id is already present replaces the earlier one.
     */
    public final void addItem(ShopItem shopItem) { this.items.put(shopItem.getString("id"), shopItem); }

    /**
     * Returns the live map, not a copy.
     */
    public final HashMap getItems() { return this.items; }

    private void parse(JSONObject jsonObject) {
        Iterator keys = jsonObject.keys();
        try {
            while (true) {
                if (!keys.hasNext()) {
                    return;
                }
                String key = (String) keys.next();
                setValue(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
