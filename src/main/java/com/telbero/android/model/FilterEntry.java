/*
 * Holds one public selected flag, read by FilterResetListener when filters are reset.
 */
package com.telbero.android.model;

public class FilterEntry {
    public boolean selected;
}
