/*
 * Starts a city lookup from the zip field when it holds at least four characters, unless the
 * page's initialized flag is set.
 */
package com.telbero.android.view.tablet;

import android.text.Editable;
import android.text.TextWatcher;

final class InvoiceAddressLengthWatcher implements TextWatcher {

	private TabletRegistrationPage$RegistrationInvoiceAddressView view;
	private int textLength;
	
	InvoiceAddressLengthWatcher(TabletRegistrationPage$RegistrationInvoiceAddressView view, TabletRegistrationPage activity) {
		this.view = view;
		this.textLength = 0;
	}

	@Override
	public final void onTextChanged(CharSequence cs, int start, int before, int count) {

	}

	@Override
	public final void beforeTextChanged(CharSequence cs, int start, int count, int after) {
		
	}

	@Override
	public final void afterTextChanged(Editable cs) {
	    String text = cs.toString();
	    textLength = text.length();
	    // For example, typing a fourth digit calls fillCityFromZip, and a fifth calls it again.
	    // While InvoiceAddressTextWatcher keeps initialized true, no lookup runs.
	    if (textLength >= 4 && !view.page.initialized) {
	    	view.fillCityFromZip();
	    }
	}
	
}
