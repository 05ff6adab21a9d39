package com.telbero.android.controller.http;

/**
 * How strictly header values are parsed.
 */
public enum ParseMode {
	
	/**
	 * Mode for parsing header values strictly.
	 */
	STRICT,
	
	/**
	 * Mode for parsing header values in a browser-compatible way.
	 */
	BROWSER_COMPATIBLE

}
