/*
 * A Runnable that, only when the shared gallery exists, parses the first constructor argument as
 * an int and discards the result.
 */
package com.telbero.android.view.tablet;

final class CounterValueUpdater implements Runnable {

	private String counterText, labelText;

	CounterValueUpdater(final TelberoActivityTablet view, final String label, final String text) {
		super();
		this.counterText = label;
		this.labelText = text;
	}

	@Override
	public final void run() {

		if (TelberoActivityTablet.sharedGallery != null) {
			// A non-numeric value throws NumberFormatException here.
			Integer.valueOf(this.counterText).intValue();
		}
	}
}
