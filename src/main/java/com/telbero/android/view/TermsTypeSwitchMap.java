package com.telbero.android.view;

import com.telbero.android.model.TermsType;

/**
 * maps the terms types to their switch indices.
 */
final class TermsTypeSwitchMap {
	/**
	 * One slot per TermsType ordinal; unlisted types stay 0.
	 */
	static final int[] TERMS_TYPE_INDEX = new int[TermsType.values().length];

	static {
		// NoSuchFieldError is swallowed so a missing constant just leaves its slot 0.
		try {
			TERMS_TYPE_INDEX[TermsType.AGB.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			TERMS_TYPE_INDEX[TermsType.RUECKGABEBELEHRUNG.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
