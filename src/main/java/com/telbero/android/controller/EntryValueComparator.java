/*
 * Orders Map.Entry objects by comparing their values as Strings in natural order.
 */
package com.telbero.android.controller;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares the string values of map entries.
 * 
 * 
 */
final class EntryValueComparator implements Comparator<Object> {
	
	@Override
	public final int compare(Object object1, Object object2) {
		
		// Non-entry arguments or non-String values throw ClassCastException.
		return ((String) ((Map.Entry<?, ?>) object1).getValue())
				.compareTo((String) ((Map.Entry<?, ?>) object2).getValue());
		
	}
	
}
