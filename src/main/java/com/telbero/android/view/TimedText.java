/*
 * Text paired with a start and end time.
 */
package com.telbero.android.view;

public final class TimedText {
    public final CharSequence text;
	public final long start;
	public final long end;
	
	public TimedText(CharSequence text, long start, long end) {
		super();
		this.text = text;
		this.start = start;
		this.end = end;
	}
	
}
