package com.telbero.android.view;

/**
 * Lookup from ItemFilter ordinal to a fixed case label, so a switch does not depend on the enum
 * order.
 */
final class SearchModeSwitchMap {
	// maps ItemFilter ordinals to switch case labels
	static final int[] ITEM_FILTER = new int[ItemFilter.values().length];

	static {
		// A constant missing at runtime only leaves its slot at 0, which falls to the default
		// case.
		try {
			ITEM_FILTER[ItemFilter.highlights.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			ITEM_FILTER[ItemFilter.alle.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
