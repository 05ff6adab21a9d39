package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat key-value model parsed from a JSONObject.
 */
public final class JsonMap extends JsonModel {

  /**
   * Main Parse method. Flatly retrieves the key-value pairs from the given json and stores it in the wrapped <code>HashMap</code>.
   *
   * @param json JSONObject containing key-value pairs without arrays.
   */
  public JsonMap(JSONObject json) {
    super();
    try {
      Iterator<String> keys = json.keys();
      String key;

      while (keys.hasNext()) {
        key = keys.next();
        // Nested objects and arrays are stored as their JSON text. A failing key stops the loop
        // but keeps the keys already read.
        setValue(key, json.getString(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
