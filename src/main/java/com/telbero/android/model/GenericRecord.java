/*
 * Copies each key of a flat JSON object into the model as a string value, so any server object can
 * be held without its own class.
 */
package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a generic JsonObject can be parsed as a generic item
 */
public final class GenericRecord extends JsonModel {

  public GenericRecord() {
    super();
  }

  public GenericRecord(final JSONObject json) {
    super();

    Iterator it = json.keys();
    while (it.hasNext()) {
      try {
        String key = (String) it.next();
        setValue(key, json.getString(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

}
