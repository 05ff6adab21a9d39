/*
 * Parses a shop list response into shop maps, sector maps and plain values. Each "shops" element's
 * "Shop" object becomes an AttributeMap. Each "sectors" element's "ShopSector" object becomes an
 * AttributeMap, with image_url stored under two small-image keys. Every other top-level key is
 * stored as a string. hasSectors tells callers whether a sectors array was present at all.
 */
package com.telbero.android.model;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopListResult extends JsonModel {
    /**
     * Created in the constructor before parse runs, so the getters never return null after
     * construction.
     */
    private LinkedList shops = null;
    private LinkedList sectors = null;
    /**
     * Set to true whenever "sectors" is an array, even an empty one; entries that fail to parse do
     * not reset it.
     */
    public boolean hasSectors = false;

    public ShopListResult(JSONObject jsonObject) {
        super(jsonObject);
        this.shops = new LinkedList();
        this.sectors = new LinkedList();
        parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
            while (true) {
                if (!keys.hasNext()) {
                    return;
                }
                CharSequence key = (CharSequence) keys.next();
                if (key.toString().equals("shops") && (jsonObject.get("shops") instanceof JSONArray)) {
                    JSONArray shopsArray = jsonObject.getJSONArray("shops");
                    int i = 0;
                    while (i < shopsArray.length()) {
                        // Per-entry try: a malformed shop is skipped and later shops are still
                        // read.
                        try {
                            AttributeMap shop = new AttributeMap();
                            // Each array element must wrap its fields in a "Shop" object.
                            JSONObject shopJson = shopsArray.getJSONObject(i).getJSONObject("Shop");
                            Iterator shopKeys = shopJson.keys();
                            while (shopKeys.hasNext()) {
                                String shopKey = (String) shopKeys.next();
                                shop.setValue(shopKey, shopJson.getString(shopKey));
                            }
                            this.shops.add(shop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        i += 1;
                    }
                } else if (key.toString().equals("sectors") && (jsonObject.get("sectors") instanceof JSONArray)) {
                    JSONArray sectorsArray = jsonObject.getJSONArray("sectors");
                    this.hasSectors = true;
                    int j = 0;
                    while (j < sectorsArray.length()) {
                        try {
                            AttributeMap sector = new AttributeMap();
                            // Each element must wrap its fields in a "ShopSector" object; a
                            // missing wrapper skips that sector only.
                            JSONObject sectorJson = sectorsArray.getJSONObject(j).getJSONObject("ShopSector");
                            Iterator sectorKeys = sectorJson.keys();
                            while (sectorKeys.hasNext()) {
                                CharSequence sectorKey = (CharSequence) sectorKeys.next();
                                // image_url is not kept under its own name: a value "a.png" is
                                // stored as both image_url_small and image_url_small@2x.
                                if (sectorKey.toString().equals("image_url")) {
                                    sector.setValue("image_url_small", sectorJson.getString(sectorKey.toString()));
                                    sector.setValue("image_url_small@2x", sectorJson.getString(sectorKey.toString()));
                                } else {
                                    sector.setValue(sectorKey.toString(), sectorJson.getString(sectorKey.toString()));
                                }
                            }
                            this.sectors.add(sector);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        j += 1;
                    }
                } else {
                    // A JSONException here ends the whole parse, and later keys are not read.
                    this.values.put(key.toString(), jsonObject.getString(key.toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final LinkedList getShops() {
        return this.shops;
    }

    public final LinkedList getSectors() {
        return this.sectors;
    }
}
