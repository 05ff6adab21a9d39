package com.telbero.android.view;

/**
 * A view of one search filter that the filter reset clears back to its unselected state.
 */
public interface FilterViewElement {
	/**
	 * Must leave the view as if nothing had been selected.
	 */
	void reset();
}
