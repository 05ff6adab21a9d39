/*
 * Reads one list entry that must carry an id: if it has a "deleted" key, only id and that flag are
 * kept; otherwise every key is copied into the value store.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeletableItem extends JsonModel {
    /**
     * Stays "0" whenever the JSON has no "deleted" key, including when parsing fails.
     */
    private CharSequence deleted = "0";

    public DeletableItem(JSONObject jsonObject) {
        try {
            setValue("id", jsonObject.getString("id"));
            // With "deleted" present, no key other than id reaches the value store.
            if (jsonObject.has("deleted")) {
                this.deleted = jsonObject.getString("deleted");
            } else {
                Iterator keys = jsonObject.keys();
                while (true) {
                    if (!keys.hasNext()) {
                        return;
                    }
                    CharSequence key = (CharSequence) keys.next();
                    setValue(key.toString(), jsonObject.getString(key.toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final CharSequence getDeleted() {
        return this.deleted;
    }
}
