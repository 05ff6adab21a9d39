/*
 * Lets a ParcelCreator serve as an Android Parcelable.Creator by passing both creator calls
 * straight to it.
 */
package com.telbero.android.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adapter class between @see android.os.Parcelable.Creator class and
 * ParcelCreator.
 * 
 */
public final class ParcelCreatorAdapter implements Parcelable.Creator {

	private ParcelCreator helper;

	public ParcelCreatorAdapter(ParcelCreator helper) {
		this.helper = helper;
	}

	@Override
	public final Object createFromParcel(Parcel source) {
		// The platform call supplies no second argument, so null is passed for it.
		return helper.createFromParcel(source, null);
	}

	@Override
	public final Object[] newArray(int size) {
		return helper.newArray(size);
	}

}
