package com.telbero.android.view;

import android.os.Parcel;

import com.telbero.android.controller.ParcelCreatorCallbacks;

/**
 * Builds ParcelableData from a parcel; the supplied class loader is ignored and null is passed on.
 */
final class ParcelCreator implements ParcelCreatorCallbacks {

	@Override
	public final Object createFromParcel(final Parcel source, final ClassLoader loader) {
		return new ParcelableData(source, null);
	}

	@Override
	public final Object[] newArray(final int size) {
		return new ParcelableData[size];
	}

}
