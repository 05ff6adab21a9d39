package com.telbero.android.controller.image;

/**
 * Tag of a list row that tells which adapter position the row shows.
 */
public class IndexHolder {
	/**
	 * Read from the row's tag to find the adapter item the row stands for.
	 */
	public int position;
}
