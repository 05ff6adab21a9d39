/*
 * Exposes an object's attributes as a raw HashMap.
 */
package com.telbero.android.model;

import java.util.HashMap;

public interface AttributeMapSource {
   
public HashMap getAttributeMap();
}
