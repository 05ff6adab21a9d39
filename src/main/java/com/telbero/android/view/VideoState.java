/*
 * Lists five video states: none, thumbnail, loading, playing and error.
 */
package com.telbero.android.view;

public enum VideoState {
	NO_VIDEO, THUMBNAIL, LOADING, PLAY, ERROR;  
}
