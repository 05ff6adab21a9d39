/*
 * Stores a pager's current item and its adapter's saved state next to the base view state. The
 * parcel constructor must read in the order writeToParcel writes: super state, item, then state.
 */
package com.telbero.android.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.telbero.android.controller.ParcelCreatorAdapter;

/**
 * Saved state of a {@link MyViewPager}: the current item and the adapter's state.
 */
public class ParcelableData extends View.BaseSavedState {
	int item;
	Parcelable state;
	ClassLoader classLoader;

	public static final Parcelable.Creator CREATOR = new ParcelCreatorAdapter(new ParcelCreator());

	public ParcelableData(final Parcelable superState) {
		super(superState);
	}

	ParcelableData(final Parcel in, ClassLoader loader) {
		super(in);
		// A null loader falls back to this class's own, so the nested state can still be read.
		if (loader == null) {
			loader = getClass().getClassLoader();
		}
		item = in.readInt();
		state = in.readParcelable(loader);
		classLoader = loader;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(item);
		out.writeParcelable(state, flags);
	}
}
