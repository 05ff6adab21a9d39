package com.telbero.android.controller.comparator;

import com.telbero.android.model.AttributeMap;

/**
 * Sorts content texts by "order_index", and those with the same index by their category, the
 * numeric "type".
 */
public final class OrderIndexCategoryComparator extends OrderIndexItemComparator {

  @Override
  public int compare(Object arg0, Object arg1) {
    int byIndex = super.compare(arg0, arg1);
    if (byIndex != 0) return byIndex;
    // Ties are broken by type. A type that is missing or not a number sorts after every numeric
    // type.
    return Integer.compare(type((AttributeMap) arg0), type((AttributeMap) arg1));
  }

  private static int type(AttributeMap text) {
    try {
      // Trimmed, so " 3 " reads as 3.
      return Integer.parseInt(text.getString("type").trim());
    } catch (RuntimeException e) {
      return Integer.MAX_VALUE;
    }
  }
}
