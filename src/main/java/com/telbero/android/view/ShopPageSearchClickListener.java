package com.telbero.android.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * This listener retrieves the string from the EditText field and starts the search for this
 * string.
 */
final class ShopPageSearchClickListener implements View.OnClickListener {
	/**
	 * A reference to the parent {@link ShopPage}
	 */
	private ShopPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        An instance of the parent {@link ShopPage}
	 */
	ShopPageSearchClickListener(ShopPage page) {
		this.page = page;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without an input method service neither the keyboard is hidden nor the search run.
		if (imm != null) {
			// hide Softkeyboard
			imm.hideSoftInputFromWindow(page.searchText.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// search in the text of the edit text
			page.openSearch(page.searchText.getText().toString());
		}
	}
}
