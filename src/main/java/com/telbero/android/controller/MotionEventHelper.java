/*
 * Static helpers for reading pointer data from a MotionEvent. The action index is computed here;
 * pointer id, index and coordinates are forwarded to one shared MotionEventDelegate.
 */
package com.telbero.android.controller;

import android.view.MotionEvent;

public final class MotionEventHelper {
    private static MotionEventDelegate helper;

    static {
        helper = new MotionEventDelegate();
    }

    /**
     * Masks the second byte of the action and shifts it down. For example, action 0x0105 gives
     * (0x0105 & 0xFF00) >> 8 = 1.
     */
    public static int getActionIndex(MotionEvent e) {
        return (e.getAction() & 65280) >> 8;
    }

    public static int getPointerId(MotionEvent e, int idx) {
        return helper.getPointerId(e, idx);
    }

    public static int getPointerIndex(MotionEvent e, int idx) {
        return helper.findPointerIndex(e, idx);
    }

    public static float getX(MotionEvent e, int idx) {
        return helper.getPointerX(e, idx);
    }

    public static float getY(MotionEvent e, int idx) {
        return helper.getPointerY(e, idx);
    }
}
