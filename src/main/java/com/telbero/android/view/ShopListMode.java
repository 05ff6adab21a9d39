package com.telbero.android.view;

/**
 * Holds only two of the list names used by ShopList. The lowercase constants match the "alle" and
 * "highlights" strings.
 */
enum ShopListMode{
	
	/** alle Shops */
	alle,
	/** Highlights */
	highlights
	;
	
}
