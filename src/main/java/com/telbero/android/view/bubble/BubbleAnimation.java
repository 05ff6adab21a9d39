package com.telbero.android.view.bubble;

/**
 * Animation with which the {@link BubbleManager} brings a bubble in once it is laid out.
 */
public enum BubbleAnimation {
	/** The bubble grows out of the middle of its anchor view. */
	EXPAND_FROM_PARENT
}
