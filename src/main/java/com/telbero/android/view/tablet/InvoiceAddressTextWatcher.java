/*
 * Keeps the page's initialized flag in step with whether the watched field holds text. While that
 * flag is true, InvoiceAddressLengthWatcher skips the zip lookup.
 */
package com.telbero.android.view.tablet;

import android.text.Editable;
import android.text.TextWatcher;

final class InvoiceAddressTextWatcher implements TextWatcher {

	private TabletRegistrationPage$RegistrationInvoiceAddressView view;
	
	InvoiceAddressTextWatcher(TabletRegistrationPage$RegistrationInvoiceAddressView view, TabletRegistrationPage activity) {
		this.view = view;
	}

	@Override
	public final void onTextChanged(CharSequence cs, int start, int before, int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {
		
	}

	@Override
	public final void afterTextChanged(Editable cs) {
		// Any non-empty text, even a single space, sets the flag. Clearing the field resets it,
		// which allows the lookup to run again.
		if (cs.toString().length() > 0) {
			view.page.initialized = true;
		} else {
			view.page.initialized = false;
		}
	}
	
}
