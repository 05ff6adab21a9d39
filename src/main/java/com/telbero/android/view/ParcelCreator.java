/*
 * Builds ParcelableData objects from a Parcel for the controller's ParcelCreator interface,
 * passing null rather than the given loader, and creates typed arrays.
 */
package com.telbero.android.view;

import android.os.Parcel;

final class ParcelCreator implements com.telbero.android.controller.ParcelCreator {

	@Override
	public final Object createFromParcel(final Parcel source, final ClassLoader loader) {
		return new ParcelableData(source, null);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new ParcelableData[size];
	}

}
