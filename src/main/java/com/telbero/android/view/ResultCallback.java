/*
 * Single-method callback that passes an untyped reference along with a result object.
 */
package com.telbero.android.view;

public interface ResultCallback {
	public void onResult(Object reference, Object object);
}
