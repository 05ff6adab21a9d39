/*
 * A ListView with over-scroll turned off on Gingerbread or later outside edit mode. Its
 * refreshLayout switches fast scroll off, notifies the adapter that the data changed, switches
 * fast scroll back on and re-sends the current size.
 */
package com.telbero.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

@TargetApi(9)
public class MyListView extends ListView {

    public MyListView(final Context context) {
        this(context, null);
    }

    public MyListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public MyListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode() && TelberoActivity.isGingerbreadOrLater()) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    /**
     * This method refreshes the layout of the list, especially when the
     * Fast-Scroll option was active it
     * gets resized correctly
     */
    public final void refreshLayout() {
        // Fast scroll is disabled before the notification and enabled after it, so it is set up
        // again against the changed data.
        super.setFastScrollEnabled(false);
        final ListAdapter adapter = this.getAdapter();
        BaseAdapter baseAdapter;
        // A wrapping adapter is unwrapped to reach the one that can notify. Either adapter must be
        // a BaseAdapter, or the cast throws ClassCastException. With no adapter set,
        // notifyDataSetChanged throws NullPointerException.
        if (adapter instanceof WrapperListAdapter) {
            final WrapperListAdapter wrapperAdapter = (WrapperListAdapter) adapter;
            baseAdapter = ((BaseAdapter) wrapperAdapter.getWrappedAdapter());
        } else {
            baseAdapter = ((BaseAdapter) adapter);
        }
        baseAdapter.notifyDataSetChanged();
        super.setFastScrollEnabled(true);
        final int width = this.getWidth();
        final int height = this.getHeight();
        // Passing the current width and height as both the old and the new size makes the list
        // recompute its size-dependent layout without a real resize.
        super.onSizeChanged(width, height, width, height);
    }
}
