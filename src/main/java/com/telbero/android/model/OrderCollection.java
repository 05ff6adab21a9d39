/*
 * Sorts an order-history response into three maps of order groups keyed by group ID (open, paid
 * and shipped), a map of shop data keyed by shop ID, and flat top-level values. Parsing runs in a
 * fixed sequence: groups first, then shops, then orders attached to their group, then items
 * attached to their order. Each later step looks up what an earlier one built. The count methods
 * report map sizes, and each group getter returns a fresh list of that map's groups ordered by
 * TimestampComparator.
 */
package com.telbero.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import com.telbero.android.controller.comparator.TimestampComparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special model with rearranged data from a given response JSONObject. The order groups of the response are split into open, paid and shipped
 * groups of {@link UserAccount}, the shop orders ({@link ItemMap}) are added to their groups and the order items (<code>ShopItem</code>) to their
 * orders.
 * <br>
 * The groups are returned sorted by {@link TimestampComparator}.
 */
public final class OrderCollection extends JsonModel {

  /**
   * Reformatted data for order groups still open.
   */
  private HashMap openOrderGroups = new HashMap<String, UserAccount>();
  /**
   * Reformatted data for paid order groups.
   */
  private HashMap paidOrderGroups = new HashMap<String, UserAccount>();
  /**
   * Reformatted data for shipped order groups.
   */
  private HashMap shippedOrderGroups = new HashMap<String, UserAccount>();
  /** Provided shop info data. */
  private HashMap shops = new HashMap<String, ShopInfo>();

  /**
   * Creates an empty collection; parse may be called on it later, and repeated calls add to the
   * existing maps because nothing clears them.
   */
  public OrderCollection() {
  }

  public OrderCollection(JSONObject orders) {
    parse(orders);
  }

  public final int countPaid() {
    return paidOrderGroups.size();
  }

  public final int countOpen() {
    return openOrderGroups.size();
  }

  public final int countShipped() {
    return shippedOrderGroups.size();
  }

  /**
   * The returned list is new on each call, so reordering or shrinking it leaves the map alone,
   * though the group objects inside are the same ones the map holds.
   */
  public final ArrayList getShippedGroups() {
    ArrayList ary = new ArrayList();
    Comparator comparator = new TimestampComparator();
    Iterator keys = shippedOrderGroups.keySet().iterator();

    while (keys.hasNext()) {
      ary.add(shippedOrderGroups.get(keys.next()));
    }

    Collections.sort(ary, comparator);

    return ary;
  }

  public final ArrayList getPaidGroups() {
    ArrayList ary = new ArrayList();
    Comparator comparator = new TimestampComparator();
    Iterator keys = paidOrderGroups.keySet().iterator();

    while (keys.hasNext()) {
      ary.add(paidOrderGroups.get(keys.next()));
    }

    Collections.sort(ary, comparator);

    return ary;
  }

  /**
   * Keys are the "id" values of the parsed shop objects, so an unknown number yields null.
   */
  public final ShopInfo getShop(String shopNumber) {
    return (ShopInfo) shops.get(shopNumber);
  }

  public final ArrayList getOpenGroups() {
    ArrayList ary = new ArrayList();
    Comparator comparator = new TimestampComparator();
    Iterator keys = openOrderGroups.keySet().iterator();

    while (keys.hasNext()) {
      ary.add(openOrderGroups.get(keys.next()));
    }

    Collections.sort(ary, comparator);

    return ary;
  }

  /**
   * Main Parse method.
   * @param orders The response to parse.
   */
  public final void parse(JSONObject orders) {
    try {
      Iterator<String> keys = orders.keys();

      String key;
      Object data;

      while (keys.hasNext()) {
        key = keys.next();
        data = orders.get(key);

        // Only scalar values are kept as strings; nested objects and arrays are handled by the
        // steps below or skipped.
        if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) {
          setValue(key, orders.getString(key));
        }
      }

      // parsing order groups
      if (orders.has("order_groups") && (orders.get("order_groups") instanceof JSONArray)) {
        JSONArray groupArray = orders.getJSONArray("order_groups");
        UserAccount group;

        try {
          for (int i = 0; i < groupArray.length(); i++) {
            // Classification uses the string flags: is_paid "1" with is_shipped "0" is paid,
            // is_shipped "1" is shipped whatever is_paid says, and anything else is open, e.g.
            // is_paid "1" with is_shipped "2" lands in open.
            group = new UserAccount(groupArray.getJSONObject(i).getJSONObject("ShopOrdersGroup"));

            if (group.getString("is_paid").equals("1") && group.getString("is_shipped").equals("0")) {
              // paid groups that are not shipped
              paidOrderGroups.put(group.getString("id"), group);
            } else if (group.getString("is_shipped").equals("1")) {
              // shipped groups
              shippedOrderGroups.put(group.getString("id"), group);
            } else {
              // open groups
              openOrderGroups.put(group.getString("id"), group);
            }
          }
        } catch (JSONException e) {
          // A failure here stops the remaining groups, but parsing continues with shops.
          e.printStackTrace();
        }
      }

      // extracting shop info data
      if (orders.has("shops") && (orders.get("shops") instanceof JSONArray)) {
        JSONArray shopArray = orders.getJSONArray("shops");
        ShopInfo ar;

        try {
          for (int i = 0; i < shopArray.length(); i++) {
            ar = new ShopInfo();
            ar.parseShop(shopArray.getJSONObject(i).getJSONObject("Shop"));
            // A later shop with the same id replaces the earlier entry in the map.
            shops.put(shopArray.getJSONObject(i).getJSONObject("Shop").getString("id"), ar);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // extracting shop orders
      if (orders.has("orders") && (orders.get("orders") instanceof JSONArray)) {
        JSONArray orderArray = orders.getJSONArray("orders");
        ItemMap order;

        try {
          for (int i = 0; i < orderArray.length(); i++) {
            // Orders are attached only after every group has been parsed above, so an order listed
            // before its group in the response still finds it.
            order = new ItemMap(orderArray.getJSONObject(i).getJSONObject("ShopOrder"));

            // Orders are matched by "shop_orders_group_id", checking shipped, then paid, then
            // open. If the id is in none of the maps, the order is skipped.
            if (shippedOrderGroups.containsKey(order.getString("shop_orders_group_id"))) {
              // shipped
              ((UserAccount) shippedOrderGroups.get(order.getString("shop_orders_group_id"))).addEntry(order);
            } else if (paidOrderGroups.containsKey(order.getString("shop_orders_group_id"))) {
              // paid
              ((UserAccount) paidOrderGroups.get(order.getString("shop_orders_group_id"))).addEntry(order);
            } else if (openOrderGroups.containsKey(order.getString("shop_orders_group_id"))) {
              // open
              ((UserAccount) openOrderGroups.get(order.getString("shop_orders_group_id"))).addEntry(order);
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      // extracting order items, items without a matching order are skipped
      if (orders.has("items") && (orders.get("items") instanceof JSONArray)) {
        JSONArray itemArray = orders.getJSONArray("items");
        ShopItem item;
        boolean foundParent;

        try {
          for (int i = 0; i < itemArray.length(); i++) {
            // Items are matched through their "shop_order_id" against the orders each group holds,
            // which works only because the order step has already filled the groups.
            item = new ShopItem(itemArray.getJSONObject(i).getJSONObject("ShopOrdersItem"));

            String shop_order_id = item.getString("shop_order_id");
            foundParent = false;

            Set ks1 = openOrderGroups.keySet();
            Set ks2 = paidOrderGroups.keySet();
            Set ks3 = shippedOrderGroups.keySet();

            // Items are searched in shipped, then open, then paid groups, unlike the order step's
            // shipped, paid, open; the first group whose hasEntry2 accepts the ID receives the
            // item.
            Iterator iter3 = ks3.iterator();

            while (iter3.hasNext()) {
              key = (String) iter3.next();

              if (((UserAccount) shippedOrderGroups.get(key)).hasEntry2(shop_order_id)) {
                // shipped
                ((UserAccount) shippedOrderGroups.get(key)).getEntry(shop_order_id).addItem(item);
                foundParent = true;
                break;
              }
            }

            // foundParent keeps the open and paid searches from adding an item a second time once
            // a group has taken it.
            if (!foundParent) {
              Iterator iter1 = ks1.iterator();

              while (iter1.hasNext()) {
                key = (String) iter1.next();

                if (((UserAccount) openOrderGroups.get(key)).hasEntry2(shop_order_id)) {
                  // open
                  ((UserAccount) openOrderGroups.get(key)).getEntry(shop_order_id).addItem(item);
                  foundParent = true;
                  break;
                }
              }
            }

            if (!foundParent) {
              Iterator iter2 = ks2.iterator();

              while (iter2.hasNext()) {
                key = (String) iter2.next();

                // This is the last search, so no flag is needed after a match.
                if (((UserAccount) paidOrderGroups.get(key)).hasEntry2(shop_order_id)) {
                  // paid
                  ((UserAccount) paidOrderGroups.get(key)).getEntry(shop_order_id).addItem(item);
                  break;
                }
              }
            }
          }
        } catch (JSONException e) {
          // A failure stops the remaining items; the outer catch covers failures while reading the
          // top-level keys.
          e.printStackTrace();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }
}
