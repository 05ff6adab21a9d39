package com.telbero.android.view;

import android.view.View;
import android.widget.EditText;

/**
 * This listener handles the submit button of the dialog to fill in free input text.
 * 
 */
final class ProductDetailsInputClickListener implements View.OnClickListener {

	/**
	 * A reference to the {@link EditText} that contains the typed text
	 */
	final EditText input;

	/**
	 * A reference to the {@link ProductDetailsPage} that shows the dialog
	 */
	final ProductDetailsPage page;

	/**
	 * A reference to the key to store the EditText input
	 */
	final String key;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        The {@link ProductDetailsPage} that shows the request dialog
	 * @param editText
	 *        A reference to the {@link EditText} that contains the user's answer
	 * @param key
	 *        A reference to the key to store the EditText input
	 */
	ProductDetailsInputClickListener(ProductDetailsPage page, EditText editText,
			String key) {
		this.page = page;
		input = editText;
		this.key = key;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		// Empty input only closes the dialog; text is submitted only while the page is not
		// finishing.
		if (!input.getText().toString().equals("") && !page.isFinishing()) {
			page.freeTextDialog.dismiss();
			page.showLoadingMessage();
			(new ShopItemInputSubmitter(this)).start();
			page.inputValues.put(key.toString(), input.getText()
					.toString());
		} else {
			page.freeTextDialog.dismiss();
		}
	}
}
