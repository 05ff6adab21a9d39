/*
 * Rebuilds ParcelableItem objects from a parcel, ignoring the given class loader, and creates
 * typed arrays for them.
 */
package com.telbero.android.view;

import android.os.Parcel;

class ParcelFactory implements com.telbero.android.controller.ParcelCreator {
	@Override
	public final Object createFromParcel(final Parcel in, final ClassLoader loader) {

		return new ParcelableItem(in, null);
	}

	@Override
	public final Object[] newArray(final int x) {
		return new ParcelableItem[x];
	}

}
