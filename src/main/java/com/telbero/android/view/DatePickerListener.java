/*
 * Copies the date picked in a DatePickerDialog into the checkout's date fields, then calls
 * initPreferences.
 */
package com.telbero.android.view;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DatePickerListener implements DatePickerDialog.OnDateSetListener {

	private CashpointCheckout checkout;

	DatePickerListener(CashpointCheckout checkout) {
		this.checkout = checkout;
	}
 
	@Override
    public final void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
		this.checkout.year = year;
		// DatePicker months start at zero, so January arrives as 0.
		this.checkout.monthOfYear = monthOfYear;
		this.checkout.dayOfMonth = dayOfMonth;
		// Runs only after all three date fields are set, so it sees the complete date.
		this.checkout.initPreferences();
	}

}
