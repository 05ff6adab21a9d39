/*
 * Pairs an ImageView with an untyped LinkedList queue, both publicly mutable.
 */
package com.telbero.android.controller.image;

import android.widget.ImageView;

import java.util.LinkedList;

public final class ImageSlot {
	public LinkedList queue = new LinkedList();
	public ImageView view;
}
