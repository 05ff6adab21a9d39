package com.telbero.android.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * This formatter groups the digits of the input in blocks of four while editing. It moves the
 * cursor back if a space between two blocks has been deleted.
 */
final class CardNumberFormatWatcher implements TextWatcher {
	
	/**
	 * The flag to indicate that the space between two blocks of integers has been deleted
	 */
	private boolean deletedSpace;

	/**
	 * The reference to the input field in the parent {@link AddressPage} this formatter works on
	 */
	private EditText input;

	/**
	 * A reference to the parent {@link AddressPage} that handles the UI
	 */
	private AddressPage page;

	/**
	 * Constructor
	 * 
	 * @param page
	 *        A reference to the parent {@link AddressPage} the formatter works on
	 * @param editText
	 *        A reference to the {@link EditText} containing the integer block
	 */
	CardNumberFormatWatcher(AddressPage page, EditText editText) {
		this.page = page;
		input = editText;
		deletedSpace = false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// does nothing
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		// Recorded before each edit: true when exactly one space is being deleted.
		deletedSpace = (s.subSequence(start, start + count)
				.toString().equals(" "));

	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public final void afterTextChanged(Editable s) {
		// Detached while rewriting, so setText does not call this watcher again.
		input.removeTextChangedListener(this);

		int textIndex = input.getSelectionStart();
		StringBuilder sb = new StringBuilder();
		int digitCount = 0;
		int sourceIndex = 0;

		while (sourceIndex < s.length()) {
			char text = s.charAt(sourceIndex);
			if (Character.isDigit(text)) {
				// A space goes before every fifth, ninth and later digit; every non-digit is
				// dropped. "12345678" becomes "1234 5678".
				if (digitCount % 4 == 0 && digitCount > 0)
					sb.append(" ");
				sb.append(s.charAt(sourceIndex));
				digitCount++;
				sourceIndex++;
			} else {
				sourceIndex++;
			}
		}

		input.setText(sb.toString());
		// The cursor moves by the change in length: 9 typed chars with a cursor at 5 becoming 11
		// formatted chars moves it to 7.
		textIndex = textIndex + (sb.toString().length() - s.length());

		if (textIndex >= 0 && textIndex <= input.length()) {
			input.setSelection(textIndex);
		}

		// check if a space in the text block was deleted and update the
		// selection range accordingly
		if (deletedSpace) {
			// After a deleted space the cursor steps one more position back.
			input.setSelection(input.getSelectionStart() - 1);
			deletedSpace = false;
		}

		// Re-attached last so later edits are formatted again.
		input.addTextChangedListener(this);
	}
}
