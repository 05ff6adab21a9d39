package com.telbero.android.controller.comparator;

import com.telbero.android.model.AttributeMap;

import java.util.Comparator;

/**
 * Sorts <code>AttributeMap</code>s by their numeric "order_index", smallest first. Entries without
 * a readable order index come last.
 */
public class OrderIndexItemComparator implements Comparator {

  @Override
  public int compare(Object arg0, Object arg1) {
    // Integer.compare, unlike subtraction, cannot overflow against the Integer.MAX_VALUE fallback.
    return Integer.compare(orderIndex((AttributeMap) arg0), orderIndex((AttributeMap) arg1));
  }

  static int orderIndex(AttributeMap item) {
    try {
      return Integer.parseInt(item.getString("order_index").trim());
    } catch (RuntimeException e) {
      // Unreadable indexes all compare equal to each other and sort after every real index.
      return Integer.MAX_VALUE;
    }
  }
}
