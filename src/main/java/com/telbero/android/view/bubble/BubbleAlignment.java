package com.telbero.android.view.bubble;

/**
 * Alignment of a {@link Bubble} along its anchor: centered, at the left (or top) edge, or at the
 * right (or bottom) edge.
 */
public enum BubbleAlignment {
	/**
	 * One constant covers both axes, so the same value is used whatever side the bubble is on.
	 */
	CENTER, LEFT_OR_TOP, RIGHT_OR_BOTTOM
}
