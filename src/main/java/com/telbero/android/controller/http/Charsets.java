/*
 * Holds one shared US-ASCII Charset constant, looked up once when the class loads.
 */
package com.telbero.android.controller.http;

import java.nio.charset.Charset;

public final class Charsets {

	public static final Charset usAscii = Charset.forName("US-ASCII");
	
}
