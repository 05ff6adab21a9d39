/*
 * Draws one bitmap as a Drawable, keeping paint, gravity, tile modes and target density in a
 * BitmapConstantState returned by getConstantState. The public constructor also keeps a PNG copy
 * of the bitmap, and draw decodes that copy when the bitmap is null or recycled. Bounds and
 * tile-mode changes only set flags, and the next draw recomputes destRect and the shader. inflate
 * fills the state from an XML <bitmap> element.
 */
package com.telbero.android.view;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import com.telbero.android.app12535.R;
import com.telbero.android.resources.Styleable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class BitmapStateDrawable extends Drawable
{
	private BitmapConstantState state;
	private Bitmap bitmap;
	private int density;

	BitmapStateDrawable(BitmapConstantState state, Resources res)
	{
		this(state, res, (byte) 0);
	}

	@Deprecated
	public BitmapStateDrawable()
	{
		this.destRect = new Rect();
		this.pngData = null;
		this.resources = null;
		this.state = new BitmapConstantState((Bitmap) null);
	}

	/* (non Javadoc)
	 * The byte parameter only distinguishes this constructor from the package-private one
	 */
	private BitmapStateDrawable(BitmapConstantState state, Resources res, byte unused)
	{
		this.destRect = new Rect();
		this.pngData = null;
		this.resources = null;
		this.state = state;
		this.density = res != null ? res.getDisplayMetrics().densityDpi : state.targetDensity;

		setBitmap(state != null ? state.bitmap : null);
	}

	private Rect destRect;
	private byte[] pngData;
	private Resources resources;

	public BitmapStateDrawable(Resources res, Bitmap bitmap)
	{
		this(new BitmapConstantState(bitmap), res, (byte) 0);

		this.resources = res;

		// With no bitmap, the placeholder is encoded instead; this.bitmap stays null, so the first
		// draw builds the bitmap from the placeholder bytes.
		Bitmap bmp = bitmap == null
				? BitmapFactory.decodeResource(this.resources, R.drawable.no_item_image)
				: bitmap;

		// Try to store the bytes in our own array, so if the orig. array will be GC'ed we are still safe
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		this.pngData = stream.toByteArray();

		this.state.targetDensity = this.density;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	private void updateScaledSize()
	{
		// Sizes scale from the bitmap's density to the target density, e.g. a 100 px bitmap at 160
		// dpi targeted at 320 dpi gives 200.
		scaledWidth = bitmap.getScaledWidth(density);
		scaledHeight = bitmap.getScaledHeight(density);
	}

	private void setBitmap(Bitmap bitmap)
	{
		if (bitmap != this.bitmap)
		{
			this.bitmap = bitmap;
			if (bitmap != null)
			{
				updateScaledSize();
			}
			else
			{
				// -1 tells the Drawable framework there is no intrinsic size while no bitmap is
				// set.
				scaledWidth = scaledHeight = -1;
			}

			invalidateSelf();
		}
	}

	@Override
	public final void setFilterBitmap(boolean filter)
	{
		state.paint.setFilterBitmap(filter);
		invalidateSelf();
	}

	@Override
	public final void setDither(boolean dither)
	{
		state.paint.setDither(dither);
		invalidateSelf();
	}
	
	private void setTileMode(Shader.TileMode tileModeX, Shader.TileMode tileModeY)
	{
		BitmapConstantState bmpState = this.state;
	
		// Only a real change sets state.mutated, which makes the next draw rebuild the paint's
		// shader.
		if (bmpState.tileModeX != tileModeX || bmpState.tileModeY != tileModeY)
		{
			bmpState.tileModeX = tileModeX;
			bmpState.tileModeY = tileModeY;
			bmpState.mutated = true;
			invalidateSelf();
		}
	}	

	/**
	 * Set once mutate has swapped in a new state, so later mutate calls return without another
	 * swap.
	 */
	private boolean mutated;

	@Override
	public final int getChangingConfigurations()
	{
		return super.getChangingConfigurations() | state.changingConfigurations;
	}

	/**
	 * Set by onBoundsChange and cleared in draw once destRect fits the new bounds.
	 */
	private boolean boundsChanged;

	@Override
	protected final void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		boundsChanged = true;
	}

	private int scaledWidth;
	private int scaledHeight;

	@Override
	public final void draw(Canvas canvas)
	{
		Bitmap bitmap = this.bitmap;
		// A null or recycled bitmap is not drawn: it is rebuilt from pngData and the call returns,
		// and setBitmap's invalidateSelf brings the next draw. Without pngData nothing happens.
		if (bitmap == null || bitmap.isRecycled())
		{
			Log.e("MyBitmapDrawable", "Bitmap is null or recycled! Trying to recreate it from Byte-Array...");
			this.bitmap = null;

			if (this.pngData == null)
			{
				return;
			}

			// Create Bitmap Constant-State from Byte-Array
			Bitmap mBitmap = BitmapFactory.decodeByteArray(this.pngData, 0, this.pngData.length);
			this.state = new BitmapConstantState(mBitmap);
			this.density = this.resources != null ? this.resources.getDisplayMetrics().densityDpi : this.state.targetDensity;

			this.setBitmap(this.state != null ? this.state.bitmap : null);
			return;
		}

		Paint paint = state.paint;
		// A null mode on one axis falls back to CLAMP; with both null the shader is cleared and
		// drawBitmap is used.
		if (state.mutated)
		{
			Shader.TileMode tileX = state.tileModeX;
			Shader.TileMode tileY = state.tileModeY;
			if (tileX != null || tileY != null)
			{
				paint.setShader(new BitmapShader(bitmap,
						tileX == null ? Shader.TileMode.CLAMP : tileX,
						tileY == null ? Shader.TileMode.CLAMP : tileY));
			}
			else
			{
				paint.setShader(null);
			}

			state.mutated = false;
			copyBounds(destRect);
		}

		Shader shader = paint.getShader();
		if (shader == null)
		{
			if (boundsChanged)
			{
				int gravity = state.gravity;
				// Relative gravity is resolved left-to-right, e.g. START|TOP becomes LEFT|TOP and
				// the relative flag is dropped.
				final boolean needMirroring = (gravity & Gravity.RELATIVE_LAYOUT_DIRECTION) > 0;
				if (needMirroring) {
					if ((gravity & Gravity.START) == Gravity.START) {
						gravity = (gravity & ~Gravity.START) | Gravity.LEFT;
					}
					else if ((gravity & Gravity.END) == Gravity.END) {
						gravity = (gravity & ~Gravity.END) | Gravity.RIGHT;
					}
					gravity &= ~Gravity.RELATIVE_LAYOUT_DIRECTION;
				}
				Gravity.apply(gravity, scaledWidth, scaledHeight,
						getBounds(), 0, 0, destRect);

				boundsChanged = false;
			}

			// With gravity FILL, destRect spans the whole bounds, so the bitmap is stretched to
			// fit.
			canvas.drawBitmap(bitmap, null, destRect, paint);
		}
		else
		{
			if (boundsChanged)
			{
				copyBounds(destRect);
				boundsChanged = false;
			}

			// With a shader, the paint fills the bounds, so tile modes decide the layout and
			// gravity is ignored.
			canvas.drawRect(destRect, paint);
		}
	}

	@Override
	public final void setAlpha(int alpha)
	{
		if (alpha != state.paint.getAlpha())
		{
			state.paint.setAlpha(alpha);
			invalidateSelf();
		}
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter)
	{
		state.paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public final Drawable mutate()
	{
		// Swaps the state at most once per drawable, and only when the base mutate returned this.
		if (!mutated && super.mutate() == this)
		{
			state = new BitmapConstantState(state);
			mutated = true;
		}

		return this;
	}

	@Override
	public final void inflate(Resources r, XmlPullParser parser, AttributeSet attrs) throws IOException, XmlPullParserException
	{
		super.inflate(r, parser, attrs);

		TypedArray a = r.obtainAttributes(attrs, Styleable.MyBitmapDrawable);

		// A missing src id and an undecodable image both abort inflation.
		int id = a.getResourceId(0, 0);
		if (id == 0)
		{
			throw new XmlPullParserException(parser.getPositionDescription() + ": <bitmap> requires a valid src attribute");
		}

		Bitmap bitmap = BitmapFactory.decodeResource(r, id);
		if (bitmap == null)
		{
			throw new XmlPullParserException(parser.getPositionDescription() + ": <bitmap> requires a valid src attribute");
		}

		state.bitmap = bitmap;
		setBitmap(bitmap);

		int targetDensity = r.getDisplayMetrics().densityDpi;
		if (density != targetDensity)
		{
			// A reported density of 0 falls back to DENSITY_DEFAULT before the scaled size is
			// recomputed.
			if (targetDensity == 0)
			{
				targetDensity = DisplayMetrics.DENSITY_DEFAULT;
			}

			density = targetDensity;

			if (this.bitmap != null)
			{
				updateScaledSize();
			}

			invalidateSelf();
		}

		Paint paint = state.paint;

		paint.setAntiAlias(a.getBoolean(1, paint.isAntiAlias()));
		paint.setFilterBitmap(a.getBoolean(2, paint.isFilterBitmap()));
		paint.setDither(a.getBoolean(3, paint.isDither()));

		final int gravity = a.getInt(4, Gravity.FILL);
		if (state.gravity != gravity)
		{
			state.gravity = gravity;
			boundsChanged = true;
			invalidateSelf();
		}

		// -1 means no tile mode was given; values other than 0, 1 and 2 leave the modes unchanged.
		int tileMode = a.getInt(5, -1);
		if (tileMode != -1)
		{
			switch (tileMode)
			{
			case 0: // CLAMP
				this.setTileMode(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				break;

			case 1: // REPEAT
				this.setTileMode(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				break;

			case 2: // MIRROR
				this.setTileMode(Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
				break;
			}
		}

		a.recycle();
	}

	@Override
	public final int getIntrinsicWidth()
	{
		return scaledWidth;
	}

	@Override
	public final int getIntrinsicHeight()
	{
		return scaledHeight;
	}

	@Override
	public final int getOpacity()
	{
		// OPAQUE only when the bitmap fills the bounds, has no alpha channel and the paint alpha
		// is full.
		return state.gravity == Gravity.FILL
				&& bitmap != null && !bitmap.hasAlpha() && state.paint.getAlpha() >= 255
						? PixelFormat.OPAQUE
								: PixelFormat.TRANSLUCENT;
	}

	@Override
	public final ConstantState getConstantState()
	{
		state.changingConfigurations = getChangingConfigurations();
		return state;
	}
}
