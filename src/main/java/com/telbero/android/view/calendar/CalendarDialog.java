package com.telbero.android.view.calendar;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog that starts at the given calendar's date and hands the set date to a
 * {@link DateSetListener} as a calendar.
 */
public class CalendarDialog extends DatePickerDialog {

	public CalendarDialog(Context context, final DateSetListener listener, final Calendar calendar) {
		// The caller's calendar is changed in place and passed on, not copied, so its time-of-day
		// fields are kept. The month is zero-based in both APIs.
		super(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(year, month, dayOfMonth);
				listener.onDateSet(calendar);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}
}
