/*
 * Copies each top-level key of a JSON object into the value store as a string, catching errors per
 * key.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenericResponse extends JsonModel {
    public GenericResponse(JSONObject jsonObject) {
        Iterator keys = jsonObject.keys();
        while (true) {
            if (!keys.hasNext()) {
                return;
            }
            String key = (String) keys.next();
            // The try sits inside the loop, so a key that fails is logged and skipped while the
            // remaining keys are still copied.
            try {
                setValue(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
