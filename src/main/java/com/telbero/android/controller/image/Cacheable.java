package com.telbero.android.controller.image;

/**
 * Marker for the objects that the app keeps and hands on (models, pages, views, adapters); it has
 * no members of its own.
 */
public interface Cacheable {
}
