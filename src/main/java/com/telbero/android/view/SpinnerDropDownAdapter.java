/*
 * Wraps a SpinnerAdapter as a ListAdapter, so a list shows the drop-down rows of the wrapped
 * adapter. Every call is passed on to the wrapped adapter. When no adapter is set, the calls
 * return empty results: 0 items, null items and views, id -1, and no stable ids.
 */
package com.telbero.android.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

final class SpinnerDropDownAdapter implements ListAdapter, SpinnerAdapter {

    private SpinnerAdapter adapter;

    public SpinnerDropDownAdapter(MySpinner mySpinner, SpinnerAdapter paramDropDownAdapter) {
        this.adapter = paramDropDownAdapter;
    }

    /**
     * With no adapter the count is 0, so isEmpty reports true.
     */
    public final int getCount() {
        if (this.adapter == null)
            return 0;
        return this.adapter.getCount();
    }

    public final Object getItem(int position) {
        if (this.adapter == null)
            return null;
        return this.adapter.getItem(position);
    }

    public final long getItemId(int position) {
        if (this.adapter == null)
            return -1;
        return this.adapter.getItemId(position);
    }

    /**
     * Only one view type exists. This agrees with getViewTypeCount returning 1, so every row view
     * can be recycled for any position.
     */
    public final int getItemViewType(int viewType) {
        return 0;
    }

    /**
     * Normal list rows use the drop-down view, so they look the same as the spinner's popup rows.
     */
    public final View getView(int view, View separate, ViewGroup group)    {
        return getDropDownView(view, separate, group);
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final boolean hasStableIds() {
        if (this.adapter == null)
            return false;
        return this.adapter.hasStableIds();
    }

    public final boolean isEmpty() {
        int count = getCount();
        return count == 0;
    }

    /**
     * Every row is enabled and clickable, whatever the wrapped adapter says.
     */
    public final boolean areAllItemsEnabled() {
        return true;
    }

    public final boolean isEnabled(int position) {
        return true;
    }

    /**
     * Observers are registered on the wrapped adapter, so its data changes reach the list. With no
     * adapter, registration is silently skipped.
     */
    public final void registerDataSetObserver(DataSetObserver paramDataSetObserver) {
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(paramDataSetObserver);
    }

    public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver)    {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(paramDataSetObserver);
    }

    /**
     * Returns null when there is no adapter. A list would only ask for a view at a position when
     * getCount is above 0.
     */
    public final View getDropDownView(int paramInt, View separate, ViewGroup paramViewGroup) {
        if (this.adapter == null)
            return null;
        return this.adapter.getDropDownView(paramInt, separate, paramViewGroup);
    }
}
