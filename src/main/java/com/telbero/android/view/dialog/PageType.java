package com.telbero.android.view.dialog;

/**
 * Kinds of text page: three platform legal pages and one shop content page.
 */
public enum PageType {

	TELBERO_IMPRINT,
	TELBERO_PRIVACY,
	TELBERO_TERMS,
	SHOP_CONTENT_TEXT;
}
