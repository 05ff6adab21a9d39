/*
 * Fills an existing model from a JSON object: fillFrom copies each top-level key into the value
 * store as a string, through setValue.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonFiller extends JsonModel {
    public final void fillFrom(JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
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
