/*
 * Holds the shareable drawing state for a bitmap drawable, such as the bitmap, gravity, paint,
 * tile modes, target density and mutation flag. It creates BitmapStateDrawable instances from that
 * state, with or without Resources. The copy constructor copies every field and builds a new
 * Paint, so paint changes on a copy do not reach the source.
 */
package com.telbero.android.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

final class BitmapConstantState extends Drawable.ConstantState {
	Bitmap bitmap; // required parameter
	
	int changingConfigurations;
	int gravity = Gravity.FILL;
	/**
	 * The paint filters the bitmap when scaling and dithers it.
	 */
	Paint paint = new Paint(
			Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	
	Shader.TileMode tileModeX = null;
	Shader.TileMode tileModeY = null;
	
	int targetDensity = DisplayMetrics.DENSITY_DEFAULT;

	boolean mutated;

	BitmapConstantState (Bitmap bitmap){
		this.bitmap = bitmap;
	}

	BitmapConstantState (BitmapConstantState state) {
		this(state.bitmap);
		changingConfigurations = state.changingConfigurations;
		gravity = state.gravity;
		tileModeX = state.tileModeX;
		tileModeY = state.tileModeY;
		targetDensity = state.targetDensity;
		paint = new Paint(state.paint);
		mutated = state.mutated;
	}

	@Override
	public Drawable newDrawable() {
		return new BitmapStateDrawable(this, null);
	}

	@Override
	public Drawable newDrawable(Resources res) {
		return new BitmapStateDrawable(this, res);
	}

	@Override
	public int getChangingConfigurations() {
		// The framework reads this to decide which configuration changes affect drawables made
		// from this state.
		return changingConfigurations;
	}
}
