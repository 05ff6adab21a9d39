package com.telbero.android.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the views of a single list row.
 */
public final class ListRowHolder {

	/**
	 * TextView in the list row.
	 */
	public TextView titleText;
	/**
	 * Icon of the list row.
	 */
	public ImageView icon;
	
	/**
	 * Not public, so instances are made inside this package.
	 */
	protected ListRowHolder() {
	}
	
}
