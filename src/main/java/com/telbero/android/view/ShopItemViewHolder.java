/*
 * Holds a price view and two strings; the constructor leaves all three unset.
 */
package com.telbero.android.view;

import android.widget.TextView;

final class ShopItemViewHolder {
	@SuppressWarnings("unused")
	TextView priceView;

	@SuppressWarnings("unused")
	String title;

	@SuppressWarnings("unused")
	String subtitle;

	ShopItemViewHolder(ShopItemValuesView view) {
	}
}
