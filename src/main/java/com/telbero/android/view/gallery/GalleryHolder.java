/*
 * Empty interface; ImageViewTouchBase keeps an instance as its recycler.
 */
package com.telbero.android.view.gallery;

public interface GalleryHolder {
}
