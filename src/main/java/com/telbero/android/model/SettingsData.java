package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat key-value model parsed from a JSONObject.
 */
public final class SettingsData extends JsonModel {

  /**
   * Main Parse method. Flatly retrieves the key-value pairs from the given data and stores it in the wrapped HashMap.
   *
   * @param data JSONObject containing key-value pairs without arrays.
   */
  public SettingsData(JSONObject data) {
    super();
    try {
      Iterator<String> keys = data.keys();
      String key;

      while (keys.hasNext()) {
        key = keys.next();
        // The first key that cannot be read stops the loop, and the earlier keys stay stored.
        setValue(key, data.getString(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
