package com.telbero.android.model;

import java.util.Comparator;

/**
 * Special comparator for values that contain their specified order. 
 */

final class OrderIndexComparator implements Comparator {

  OrderIndexComparator() {
  }

  /**
   * If <code>arg0</code>'s value for key <code>order_index</code> is smaller
   * than <code>arg1</code>'s, pick the latter (<code>arg1</code>).
   *
   * @param arg0 argument 1 (an <code>AttributeMap</code> object).
   * @param arg1 argument 2 (an <code>AttributeMap</code> object).
   * @return see above.
   */
  @Override
  public int compare(Object arg0, Object arg1) {
    AttributeMap item1 = (AttributeMap) arg0;
    AttributeMap item2 = (AttributeMap) arg1;
    // Sorts larger order_index values first. Equal values return 0, and every item must hold a
    // numeric "order_index".
    int order1 = Integer.parseInt(item1.getString("order_index"));
    int order2 = Integer.parseInt(item2.getString("order_index"));
    return (order1 < order2 ? 1 : (order1 > order2 ? -1 : 0));
  }
}
