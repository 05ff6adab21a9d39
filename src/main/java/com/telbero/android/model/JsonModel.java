package com.telbero.android.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for data objects that may hold their contents as a JSONObject.
 */
public abstract class JsonModel extends AttributeMap {
	/**
	 * Holds the contents of this object in JSON format.
	 */
  protected JSONObject json;
  
  public JsonModel() {
  }
  /**
   * @param obj JSONObject to base this object on
   */
  public JsonModel(JSONObject obj) {
      this.json = obj;
  }

  /**
   * add all json keys/values to this instance
   *
   * @param map
   */
  public final void loadFrom(JSONObject map) {
      // A value that cannot be read as a string is skipped and the other keys are still copied.
      for (Iterator<?> i = map.keys(); i.hasNext();) {
          String k = (String)i.next();

          try {
              setValue(k, map.getString(k));
          } catch (JSONException e) {
              e.printStackTrace();
          }

      }
  }
}
