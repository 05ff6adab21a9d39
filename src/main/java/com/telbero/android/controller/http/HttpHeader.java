/*
 * Immutable name/value pair for one HTTP header. Its package-private constructor limits creation
 * to this package, and toString renders it as "name: value".
 */
package com.telbero.android.controller.http;

public final class HttpHeader {

	private final String name;
	private final String value;
	
	HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getValue() {
		return value;
	}
	
	@SuppressWarnings("nls")
    @Override
	public final String toString() {
		return name + ": " + value;
	}

}
