package com.telbero.android.controller.callback;

/**
 * Marks a page that belongs to a shop, so leaving the shop closes it.
 */
public interface MarkerCallback {
}
