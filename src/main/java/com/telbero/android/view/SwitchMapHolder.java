/*
 * A lookup table that turns NumberType constants into case numbers 1 to 7, so a switch can run
 * over plain ints.
 */
package com.telbero.android.view;

final class SwitchMapHolder {

	// Maps NumberType ordinals to the case indexes of a switch over that enum.
	static final int[] NUMBER_TYPE_CASES = new int[NumberType.values().length];

	static {
		// Each entry has its own try. If a constant is missing from NumberType at run time,
		// NoSuchFieldError is caught, its slot stays 0, and the other entries are still filled.
		// Any constant not listed here also maps to 0.
		try {
			NUMBER_TYPE_CASES[NumberType.LONG.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			NUMBER_TYPE_CASES[NumberType.DOUBLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			NUMBER_TYPE_CASES[NumberType.INTEGER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			NUMBER_TYPE_CASES[NumberType.FLOAT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			NUMBER_TYPE_CASES[NumberType.SHORT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			NUMBER_TYPE_CASES[NumberType.BYTE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			NUMBER_TYPE_CASES[NumberType.BIG_DECIMAL.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
	}
}
