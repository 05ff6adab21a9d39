/*
 * Holds checkout data as a flat map of the response's top-level values, plus separate maps of
 * order summaries and deletable items keyed by their "id" value and a list of excluded IDs.
 * Parsing the response fills only the flat map; the section and other maps and the exclusion list
 * are filled solely through the add methods.
 */
package com.telbero.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for checkout data, parsed from a response JSONObject per {@link #CheckoutData(JSONObject)}.
 */
public final class CheckoutData extends JsonModel {

  /** Map of ID to OrderSummary data. */
  private Map sectionsById = new HashMap();
  /** Map of ID to DeletableItem data. */
  private Map othersById = new HashMap();
  /** List of excluded IDs. */
  private ArrayList excludedIds = new ArrayList();

  public CheckoutData(JSONObject response) {
    super();

    StringBuilder sb = new StringBuilder();
    sb.append("response: ");
    sb.append(response);

    parse(response);
  }

  private void parse(JSONObject response) {
    Iterator<String> keys;
    String key;
    try {
      keys = response.keys();
      while (keys.hasNext()) {
        key = keys.next();
        // Each value is stored as its string form; a JSONException ends the loop, so keys after
        // the failing one are not stored.
        setValue(key, response.getString(key));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void clear() {
    // Only the flat values are cleared; sections, others and excluded IDs stay as they are.
    values.clear();
  }

  public final boolean hasOthers() {
    return othersById.size() > 0;
  }

  public final boolean hasSections() {
    return !(sectionsById.size() == 0);
  }

  public final Map getSections() {
    return sectionsById;
  }

  public final Map getOthers() {
    return othersById;
  }

  public final int countOthers() {
    return othersById.size();
  }

  public final void addSection(OrderSummary section) {
    // A second section with the same "id" replaces the first one in the map.
    sectionsById.put(section.getString("id"), section);
  }

  public final void addOther(DeletableItem other) {
    othersById.put(other.getString("id"), other);
  }

  public final void removeSection(CharSequence id) {
    sectionsById.remove(id);
  }

  /**
   * @param id ID to exclude.
   */
  public final void addExcludedId(String id) {
    excludedIds.add(id);
  }

  public final boolean isExcluded(String id) {
    boolean excluded = false;

    if (excludedIds.contains(id)) {
      excluded = true;
    }

    return excluded;
  }
}
