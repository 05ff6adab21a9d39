/*
 * Declares exactly two checkout kinds, RANDOM_CALLER and CALL_TO_CHECKOUT, in this order.
 */
package com.telbero.android.model;

public enum CheckoutType {
    RANDOM_CALLER,
    CALL_TO_CHECKOUT
}
