/*
 * Abstract contract reporting whether saved state can be restored, and giving its version, payload
 * and Parcelable state.
 */
package com.telbero.android.controller;

import android.os.Parcelable;

public abstract class SavedStateHolder {
    public abstract boolean isRestorable();

    public abstract int getVersion();

    public abstract Object getPayload();

    public abstract Parcelable getState();
}
