package com.telbero.android.view.calendar;

import java.util.Calendar;

/**
 * Told by {@link CalendarDialog} which date the user set.
 */
public interface DateSetListener {
	/**
	 * Receives the same calendar that was given to the dialog, already set to the chosen date.
	 */
	void onDateSet(Calendar calendar);
}
