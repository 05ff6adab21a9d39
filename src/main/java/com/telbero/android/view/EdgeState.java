/*
 * Declares two constants, MIN and MAX, with no fields or behavior.
 */
package com.telbero.android.view;

public enum EdgeState {
	MIN,
	MAX;
}
