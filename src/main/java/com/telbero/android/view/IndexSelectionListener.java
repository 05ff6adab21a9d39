/*
 * A callback that receives the position of a selected item.
 */
package com.telbero.android.view;

public interface IndexSelectionListener {
    public abstract void onItemSelected(int position);
}
