/*
 * A RelativeLayout that can serve as a touch listener. onTouch reads the action and always returns
 * false, so it never consumes a touch.
 */
package com.telbero.android.view.tablet;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TabletTransparentOverlay extends RelativeLayout implements View.OnTouchListener {

	protected TabletTransparentOverlay(final Context context) {
		super(context);
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		event.getAction();
		return false;
	}

}
