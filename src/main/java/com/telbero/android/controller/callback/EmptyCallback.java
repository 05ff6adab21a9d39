package com.telbero.android.controller.callback;

/**
 * Marks the main page of a shop.
 */
public interface EmptyCallback {
}
