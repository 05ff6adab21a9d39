/*
 * Maps a boxed number to a constant by its runtime class, and turns a double back into a boxed
 * value of that class. Calling fromNumber on an input and toNumber on a double computed from it
 * gives a result of the input's boxed type.
 */
package com.telbero.android.view;

import java.math.BigDecimal;

/**
 * The supported number types, used to convert a double back to a given number type.
 */
enum NumberType{
    LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

    /**
     * Classes are tested in a fixed order, and any other Number subclass, such as BigInteger,
     * throws IllegalArgumentException. A null argument fails every instanceof test and then throws
     * NullPointerException from getClass.
     */
    public static NumberType fromNumber(final Number number) {
        if (number instanceof Long) {
            return LONG;
        } else if (number instanceof Double) {
            return DOUBLE;
        } else if (number instanceof Integer) {
            return INTEGER;
        } else if (number instanceof Float) {
            return FLOAT;
        } else if (number instanceof Short) {
            return SHORT;
        } else if (number instanceof Byte) {
            return BYTE;
        } else if (number instanceof BigDecimal) {
            return BIG_DECIMAL;
        } else {
            throw new IllegalArgumentException("Number class '" + number.getClass().getName()
                    + "' is not supported");
        }
    }

    /**
     * Casts truncate toward zero, and int and long clamp at their limits while byte and short
     * wrap: 300.7 gives 300 as INTEGER but 44 as BYTE.
     */
    public final Number toNumber(final double val) {
        final Number returnVal;
        switch (this) {
            case BYTE:
                returnVal = (byte) val;
                break;
            case SHORT:
                returnVal = (short) val;
                break;
            case BIG_DECIMAL:
                // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625.
                returnVal = new BigDecimal(val);
                break;
            case DOUBLE:
                returnVal = Double.valueOf(val);
                break;
            case FLOAT:
                returnVal = (float) val;
                break;
            case INTEGER:
                returnVal = (int) val;
                break;
            case LONG:
                returnVal = (long) val;
                break;
            // The throwing default lets the final returnVal count as definitely assigned; every
            // current constant has its own case.
            default:
                throw new InstantiationError("can't convert " + this + " to a Number object");
        }

        return returnVal;
    }
}
