package com.telbero.android.view;

import com.telbero.android.model.AgreementType;

/**
 * maps the terms types to their switch indices.
 */
final class TermsTypeSwitchMap {
	/**
	 * One slot per AgreementType ordinal; unlisted types stay 0.
	 */
	static final int[] TERMS_TYPE_INDEX = new int[AgreementType.values().length];

	static {
		// NoSuchFieldError is swallowed so a missing constant just leaves its slot 0.
		try {
			TERMS_TYPE_INDEX[AgreementType.AGB.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			TERMS_TYPE_INDEX[AgreementType.RUECKGABEBELEHRUNG.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
