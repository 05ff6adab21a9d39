package com.telbero.android.model;

import com.telbero.android.controller.image.Cacheable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Generic container for attribute data and the base of several data models.
 * <br>
 * Provides getters retrieving Strings, integers or floats respectively to be used by child classes.
 */
public class AttributeMap implements Cacheable {

  /** Wrapped HashMap. */
  protected HashMap values = new HashMap();
  /**
   * Flag-like entries, kept apart from the key-value map and looked up by exact match.
   */
  private LinkedList entries = new LinkedList();

  public void setValue(String key, String value) {
    values.put(key, value);
  }

  public final void putAll(HashMap map) {
    Iterator<String> i = map.keySet().iterator();

    while (i.hasNext()) {
      String key = i.next();
      values.put(key, map.get(key));
    }
  }

  public final String getString(String key) {
    return (String) values.get(key);
  }

  public final int getInt(String key) {
    // Throws NumberFormatException when the key is missing or its value is not an integer.
    return Integer.parseInt((String) values.get(key));
  }

  public final float getFloat(String key) {
    // Throws when the key is missing or its value is not a number.
    return Float.parseFloat((String) values.get(key));
  }

  /**
   * Returns the live map, so changes made by the caller change this model.
   */
  public final HashMap getMap() {
    return values;
  }

  public final String toDebugString() {
    StringBuilder sb = new StringBuilder();
    Iterator<String> keys = values.keySet().iterator();

    while (keys.hasNext()) {
      String key = keys.next();
      sb.append(key);
      sb.append("=>");
      sb.append((String) values.get(key));
      sb.append(" ; ");
    }

    return sb.toString();
  }

  public final boolean hasKey(String key) {
    return values.containsKey(key);
  }

  public String removeValue(String key) {
    return (String) values.remove(key);
  }

  public void addEntry(String entry) {
    entries.add(entry);
  }

  public LinkedList getEntries() {
    return entries;
  }

  public boolean hasEntry(String key) {
    return entries.contains(key);
  }

  /**
   * @return Whether the entry "sale" is present.
   */
  public boolean isOnSale() {
    return hasEntry("sale");
  }

  /**
   * The map key "id".
   * @return Value for key "id"
   */
  public final String getId() {
    return getString("id");
  }

  public int size() {
    return values.size();
  }

  /**
   * @param map Replaces the wrapped map.
   */
  public final void setMap(HashMap map) {
    // Keeps the given map itself, so later changes to it show up here.
    values = map;
  }

  /**
   * @return Is the response an error (that is - anything but the key error being present with the value "0").
   */
  public final boolean isError() {
    // A missing "error" key counts as an error, so only an explicit "0" means success.
    return !values.containsKey("error") || !((String) values.get("error")).equals("0");
  }

  public final int getErrorCode() {
    // Returns -1 when no "error" key exists. A non-numeric value throws.
    return values.containsKey("error") ? Integer.parseInt((String) values.get("error")) : -1;
  }

  /**
   * @return <code>error_message</code> if there should by any. If error_message is not set, method will return an empty string.
   */
  public final CharSequence getErrorMessage() {
    return (values.containsKey("error_message") ? (CharSequence) values.get("error_message") : "");
  }

  /**
   * Removes all values from the internal HashMap.
   */
  public void clear() {
    values.clear();

  }
}
