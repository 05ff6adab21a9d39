package com.telbero.android.view;

/**
 * Lookup from ShopListMode (the item filter) ordinal to a fixed case label, so a switch does not depend on the enum
 * order.
 */
final class SearchModeSwitchMap {
	// maps ShopListMode ordinals to switch case labels
	static final int[] ITEM_FILTER = new int[ShopListMode.values().length];

	static {
		// A constant missing at runtime only leaves its slot at 0, which falls to the default
		// case.
		try {
			ITEM_FILTER[ShopListMode.highlights.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ITEM_FILTER[ShopListMode.alle.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
