package com.telbero.android.controller;

/**
 * Sets the type of the price reduction
 * AMOUNT_REDUCE: price reduction via amount
 * MSRP_REDUCE: price reduction via msrp attribute
 * NO_REDUCE: no price reduction
 *
 */
public  enum ReduceType {
    /**
     * Result when amounts are missing, unparseable, or not reduced.
     */
    NO_REDUCE,
    AMOUNT_REDUCE,
    MSRP_REDUCE
}
