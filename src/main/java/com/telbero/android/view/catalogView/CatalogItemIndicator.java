package com.telbero.android.view.catalogView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbero.android.controller.PriceUtils;
import com.telbero.android.view.TelberoActivity;

/**
 * Round marker on a catalog page that leads to the products at its position. It is placed in the
 * page's marker frame by its centre, and follows zoom and pan through updatePosition.
 */
public final class CatalogItemIndicator extends ImageView {

	private float percentX;
	private float percentY;
	private int initialX;
	private int initialY;
	private final int size;

	public CatalogItemIndicator(Context context) {
		super(context);
		// A 30-unit marker, scaled to the screen density.
		size = PriceUtils.scaleForDensity(30, TelberoActivity.densityDpi);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		// The fill is partly transparent (alpha 200 of 255), so the page shows through.
		dot.setColor(Color.argb(200, 230, 80, 20));
		// The border is a tenth of the size, but at least 2 px. For example, size 45 gives 4.
		dot.setStroke(Math.max(2, size / 10), Color.WHITE);
		setImageDrawable(dot);
	}

	/**
	 * Only stored here; positioning uses the values passed to setInitialViewPoint.
	 */
	public final void setInitialPositionInPercent(float percentX, float percentY) {
		this.percentX = percentX;
		this.percentY = percentY;
	}

	/**
	 * Places the indicator's centre at x/y of the unzoomed frame; the first visible coordinates
	 * are the image offset at that time.
	 */
	public final void setInitialViewPoint(int x, int y, float firstVisibleX, float firstVisibleY,
			float initialVisibleX, float initialVisibleY) {
		initialX = x;
		initialY = y;
		place(x, y);
	}

	/**
	 * Moves the indicator to its position at the given zoom, shifted by how far the visible image
	 * offset moved since the initial layout.
	 */
	public final void updatePosition(float scale, float offsetY, float offsetX, float initialVisibleX,
			float initialVisibleY, boolean dragging) {
		// offsetY comes before offsetX in the parameters. For example, initialX 100, scale 2,
		// offsetX 50 and initialVisibleX 10 give 200 - 40 = 160.
		int x = Math.round(initialX * scale - (offsetX - initialVisibleX));
		int y = Math.round(initialY * scale - (offsetY - initialVisibleY));
		place(x, y);
	}

	/**
	 * The margins place the centre at x/y. For example, x 160 and size 45 give leftMargin 160 - 22
	 * = 138. This needs a RelativeLayout parent.
	 */
	private void place(int x, int y) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		params.leftMargin = x - size / 2;
		params.topMargin = y - size / 2;
		setLayoutParams(params);
	}
}
