/*
 * Copies a JSON object's keys into an existing instance through populate, one setValue call per
 * key.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseUpdater extends JsonModel {
    public final void populate(JSONObject jsonObject) {
        Iterator keys = jsonObject.keys();
        while (true) {
            if (!keys.hasNext()) {
                return;
            }
            String key = (String) keys.next();
            // The try sits inside the loop, so one bad key is logged and the remaining keys are
            // still copied.
            try {
                setValue(key, jsonObject.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
