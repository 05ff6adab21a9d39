/*
 * Sets the Roboto Light asset font on text views using the activity given at construction, and
 * wraps ParcelCreator callbacks in a Parcelable.Creator adapter.
 */
package com.telbero.android.controller;

import android.graphics.Typeface;
import android.os.Parcelable;
import android.widget.TextView;

import com.telbero.android.controller.image.Cacheable;
import com.telbero.android.view.TelberoActivity;

public class TypefaceApplier implements Cacheable {

    private TelberoActivity activity;

    /**
     * Null views are skipped, and the font is reloaded from assets for each view. An instance
     * built with the no-argument constructor has no activity, so any non-null view throws
     * NullPointerException.
     */
    public void applyRobotoLight(TextView... views) {

        for (TextView textView : views) {
            if (textView != null) {

                Typeface tempTF =
                    Typeface.createFromAsset(activity.getAssets(), "Roboto-Light.ttf");
                if (tempTF != null) {
                    textView.setTypeface(tempTF);
                }
            }
        }
    }

    public TypefaceApplier(TelberoActivity sgActivity) {

        this.activity = sgActivity;

    }

    public TypefaceApplier() {

    }

    public static Parcelable.Creator createCreator(ParcelCreator callbacks) {

        return new ParcelCreatorAdapter(callbacks);
    }

}
