/*
 * Process-wide singleton created eagerly when the class loads, so getInstance never returns null;
 * its one shown operation empties the held list.
 */
package com.telbero.android.controller;

import java.util.ArrayList;
import java.util.List;

public final class SessionItemCache {

    private static SessionItemCache instance = new SessionItemCache();
    private List items = new ArrayList();

    private SessionItemCache() {
    }

    public static SessionItemCache getInstance() {
        return instance;
    }

    public void clear() {

        items.clear();
    }
}
