/*
 * Holds ItemOptionValue objects keyed by their id, together with a name, and hands them out sorted
 * with OrderIndexNameComparator.
 */
package com.telbero.android.model;

import com.telbero.android.controller.comparator.OrderIndexNameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class ItemCollection extends JsonModel {
    private HashMap items = new HashMap();
    /**
     * Starts as "" until setName is called.
     */
    private String name = "";

    public final void putItem(ItemOptionValue item) {
        // An item with an id already present replaces the earlier one.
        this.items.put(item.getString("id"), item);
    }

    public final ItemOptionValue getItem(String id) {
        return (ItemOptionValue) this.items.get(id);
    }

    /**
     * Builds a new list on each call from the map values and sorts it, so HashMap iteration order
     * never reaches the caller; callers may change the returned list without touching the map.
     */
    public final ArrayList getItemsSorted() {
        OrderIndexNameComparator orderIndexNameComparator = new OrderIndexNameComparator();
        Set keys = this.items.keySet();
        ArrayList sortedItems = new ArrayList();
        Iterator iterator = keys.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                Collections.sort(sortedItems, orderIndexNameComparator);
                return sortedItems;
            }
            sortedItems.add(this.items.get((String) iterator.next()));
        }
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
