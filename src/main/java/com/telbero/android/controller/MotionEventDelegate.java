/*
 * Thin wrapper that forwards pointer lookups to MotionEvent. findPointerIndex maps a pointer id to
 * its current index, or -1 when the id is absent, and getPointerX and getPointerY take that index.
 */
package com.telbero.android.controller;

import android.view.MotionEvent;

class MotionEventDelegate {
    public int findPointerIndex(MotionEvent event, int mActivePointerId)
    {
        return event.findPointerIndex(mActivePointerId);
    }

    public int getPointerId(MotionEvent event, int i)
    {
        return event.getPointerId(i);
    }

    public float getPointerX(MotionEvent event, int mActivePointerIndex)
    {
        return event.getX(mActivePointerIndex);
    }

    public float getPointerY(MotionEvent event, int mActivePointerIndex)
    {
        return event.getY(mActivePointerIndex);
    }
}
