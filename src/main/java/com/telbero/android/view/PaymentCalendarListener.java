/*
 * Copies the picked year and month into the PaymentPage, then has the page reformat them;
 * Calendar.MONTH is zero-based, so March is stored as 2.
 */
package com.telbero.android.view;

import java.util.Calendar;

import com.telbero.android.view.calendar.DateSetListener;

final class PaymentCalendarListener implements DateSetListener {
	private PaymentPage page;
	
	PaymentCalendarListener(final PaymentPage page) {
		this.page = page;
	}
	@Override
	public final void onDateSet(final Calendar calendar) {
		page.year = calendar.get(Calendar.YEAR);
		page.month = calendar.get(Calendar.MONTH);
		
		page.formatMonthAndYear();
	}

}
