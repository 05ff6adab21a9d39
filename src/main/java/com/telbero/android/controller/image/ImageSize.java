package com.telbero.android.controller.image;

/**
 * Size class of a requested image.
 */
public enum ImageSize {
	/**
     * A big image.
     */
    BIG,

    /**
     * A small image.
     */    
    SMALL,
}
