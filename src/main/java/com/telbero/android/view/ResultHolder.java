/*
 * A mutable holder for a value, a count and an enabled flag.
 */
package com.telbero.android.view;

final class ResultHolder {
	Object value = null;
	int count = 0;
	boolean enabled = false;
}
