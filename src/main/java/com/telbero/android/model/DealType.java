package com.telbero.android.model;

/**
 * Differentiation type for deal data model.
 */
public enum DealType {

  /**
   * Names stay as they are, since callers may match them.
   */
  DEFAULT, PRODUCT, PRODUCT_WITH_COUPON, COUPON, CHANNEL, CATEGORY;
}
