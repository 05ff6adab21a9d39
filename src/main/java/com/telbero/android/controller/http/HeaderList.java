/*
 * Keeps HTTP headers in insertion order and also indexes them by lowercased name for
 * case-insensitive lookup. addHeader updates both structures, getHeader returns the earliest
 * header added under a matching name, and iteration yields every header through a read-only view.
 */
package com.telbero.android.controller.http;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class HeaderList implements Iterable<HttpHeader> {

	private final List<HttpHeader> headers = new LinkedList<HttpHeader>();
	
	private final Map<String, List<HttpHeader>> headersByName = new HashMap<String, List<HttpHeader>>();
	
	public final void addHeader(HttpHeader header) {
		// A null header is silently ignored.
		if (header != null) {
		    // Locale.US keeps lowercasing independent of the device locale, so "Content-Type" and
		    // "content-type" share one key.
		    String lowercaseName = header.getName().toLowerCase(Locale.US);
		    List<HttpHeader> byName = headersByName.get(lowercaseName);
		    if (byName == null) {
		        byName = new LinkedList<HttpHeader>();
		        headersByName.put(lowercaseName, byName);
		    }
		    byName.add(header);
			headers.add(header);
		}
	}
	
	public final HttpHeader getHeader(String name) {
	    if (name == null) {
	        return null;
	    }
	    
	    String lowercaseName = name.toLowerCase(Locale.US);
	    List<HttpHeader> byName = headersByName.get(lowercaseName);
	    
		// Duplicates keep arrival order, so with two "Set-Cookie" headers the first one added is
		// returned.
		return byName == null || byName.isEmpty() ? null : byName.get(0);
	}
	
	@Override
	public final Iterator<HttpHeader> iterator() {
		return Collections.unmodifiableList(headers).iterator();
	}

	@SuppressWarnings("nls")
    @Override
	public final String toString() {
		return headers.toString();
	}
	
}
