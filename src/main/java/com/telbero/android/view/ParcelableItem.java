/*
 * Keeps a view pager's page and adapter state on top of the base view state. The parcel
 * constructor reads the fields in the order writeToParcel writes them: super state, position, then
 * adapterState.
 */
package com.telbero.android.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.telbero.android.controller.ParcelCreatorAdapter;

/**
 * Saved state of a {@link ViewPager}: the current page and the adapter's state.
 */
public class ParcelableItem extends View.BaseSavedState {
	int position;
	Parcelable adapterState;
	ClassLoader classLoader;

	public static final Parcelable.Creator CREATOR = new ParcelCreatorAdapter(new ParcelFactory());

	public ParcelableItem(final Parcelable superState) {
		super(superState);
	}

	ParcelableItem(final Parcel in, ClassLoader loader) {
		super(in);
		// Without a loader, this class's loader is used, so readParcelable can still find the
		// class of the adapter state.
		if (loader == null) {
			loader = getClass().getClassLoader();
		}
		position = in.readInt();
		adapterState = in.readParcelable(loader);
		classLoader = loader;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(position);
		out.writeParcelable(adapterState, flags);
	}
}
