package com.telbero.android.controller;

import android.os.Parcel;

/**
 * Restores objects from a Parcel, with the class loader to use while reading passed in by the
 * caller.
 */
public interface ParcelCreator {
	
	/**
	 * Creates an object from the given parcel.
	 * 
	 * @param parcel
	 *            The parcel.
	 * @param classLoader
	 *            The classloader.
	 * @return The restored object.
	 */
	Object createFromParcel(Parcel parcel, ClassLoader classLoader);
	
	/**
	 * Creates an array of the given size.
	 * 
	 * @param i
	 *            The size of the array.
	 * @return A array with the specific size.
	 */
	Object[] newArray(int i);
	
}
