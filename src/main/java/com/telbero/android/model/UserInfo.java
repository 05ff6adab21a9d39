/*
 * Flattens a user response into one value store: the fields of a nested "User" object and every
 * other top-level key are all stored as strings.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfo extends JsonModel {
    public UserInfo(JSONObject jsonObject) {
        try {
            Iterator keys = jsonObject.keys();
            while (true) {
                if (!keys.hasNext()) {
                    return;
                }
                String key = (String) keys.next();
                // A "User" value that is not an object is stored as a plain string. Nested keys
                // share the store with top-level keys, so a clash keeps whichever was read last.
                if (key.equals("User") && (jsonObject.get(key) instanceof JSONObject)) {
                    JSONObject userJson = jsonObject.getJSONObject(key);
                    Iterator userKeys = userJson.keys();
                    while (userKeys.hasNext()) {
                        String userKey = (String) userKeys.next();
                        setValue(userKey, userJson.getString(userKey));
                    }
                } else {
                    setValue(key, jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }
}
