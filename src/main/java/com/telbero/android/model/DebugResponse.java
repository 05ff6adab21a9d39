/*
 * Copies each top-level key of a JSON object into the inherited value store as a string through
 * setValue; the ContentPage argument is never read.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DebugResponse extends JsonModel {
    /**
     * Creates an empty response: nothing is parsed and no values are set.
     */
    public DebugResponse(ContentPage page) {}

    public DebugResponse(ContentPage page, JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
            while (true) {
                if (!keys.hasNext()) {
                    return;
                }
                String key = (String) keys.next();
                String log = "Found key " + key + " with value " + jsonObject.getString(key);
                setValue(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
