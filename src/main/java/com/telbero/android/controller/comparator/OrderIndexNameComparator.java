package com.telbero.android.controller.comparator;

import com.telbero.android.model.AttributeMap;

/**
 * Sorts option values by "order_index", and those with the same index by "name".
 */
public final class OrderIndexNameComparator extends OrderIndexItemComparator {

  @Override
  public int compare(Object arg0, Object arg1) {
    int byIndex = super.compare(arg0, arg1);
    if (byIndex != 0) return byIndex;
    String name0 = ((AttributeMap) arg0).getString("name");
    String name1 = ((AttributeMap) arg1).getString("name");
    // A missing name compares as the text "null". Letter case is ignored.
    return String.valueOf(name0).compareToIgnoreCase(String.valueOf(name1));
  }
}
