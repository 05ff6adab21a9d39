/*
 * Copies each top-level key of the given JSON object into the flat map as a string.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat key-value model parsed from a JSONObject.
 */
public final class RequestData extends JsonModel {

  public RequestData(UserPaymentMethod method, JSONObject data) {
    super();
    Iterator<String> keyIter = data.keys();
    while (keyIter.hasNext()) {
      String key = keyIter.next();
      // Caught per key, so one failing key is skipped and later keys are still copied.
      try {
        setValue(key, data.getString(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
}
