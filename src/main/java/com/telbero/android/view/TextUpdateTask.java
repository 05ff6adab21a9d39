/*
 * When run, sets the owning CityLookupThread's textView to the text captured at construction.
 */
package com.telbero.android.view;

final class TextUpdateTask implements Runnable {
	private CityLookupThread owner;
	private String text;
	
	TextUpdateTask(final CityLookupThread owner, final String text) {
		this.owner = owner;
		this.text = text;
	}
	@Override
	public final void run() {
		owner.textView.setText(text);		
	}
}
