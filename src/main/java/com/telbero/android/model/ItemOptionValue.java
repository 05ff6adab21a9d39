package com.telbero.android.model;

/**
 * Model for a value of an item option.
 */
public final class ItemOptionValue extends JsonModel {
}
