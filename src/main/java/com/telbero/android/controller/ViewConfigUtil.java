/*
 * Forwards touch-slop lookups to one TouchSlopReader created when the class loads.
 */
package com.telbero.android.controller;

import android.view.ViewConfiguration;

public final class ViewConfigUtil {
    private static TouchSlopReader helper;

    static {
        helper = new TouchSlopReader();
    }

    public static int getTouchSlop(ViewConfiguration configuration) {
        return helper.getTouchSlop(configuration);
    }
}
