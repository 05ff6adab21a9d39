/*
 * Copies each top-level key of a JSON object as a string straight into the inherited values map,
 * without going through setValue.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValueMap extends JsonModel {
    /**
     * Creates an empty map with no values.
     */
    public ValueMap() {}
    public ValueMap(JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
            while (true) {
                if (!keys.hasNext()) {
                    return;
                }
                String key = (String) keys.next();
                this.values.put(key, jsonObject.getString(key.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
