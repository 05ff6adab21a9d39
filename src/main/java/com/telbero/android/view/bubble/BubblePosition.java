package com.telbero.android.view.bubble;

/**
 * Side of the anchor view on which a {@link Bubble} appears.
 */
public enum BubblePosition {
	/**
	 * Also chooses the pivot of EXPAND_FROM_PARENT: the bubble grows from the edge that faces the
	 * anchor.
	 */
	OVER, UNDER, LEFT, RIGHT
}
