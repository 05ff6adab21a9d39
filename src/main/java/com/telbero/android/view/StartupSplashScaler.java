package com.telbero.android.view;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Scales the splash image of the startup page to the full width of its view, keeping the image's
 * aspect ratio. Posted to the image, so it runs once the view has its size.
 */
final class StartupSplashScaler implements Runnable {

	private StartupPage page;

	StartupSplashScaler(StartupPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		ImageView image = this.page.startupImage;
		if (image == null) {
			return;
		}
		Drawable splash = image.getDrawable();
		int width = image.getWidth();
		// Width is 0 before layout. Some drawables report no intrinsic width, and that width is
		// the divisor below.
		if (splash == null || width <= 0 || splash.getIntrinsicWidth() <= 0) {
			return;
		}
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Keeps the aspect ratio with integer division. For example, width 1080 and an 800x600
		// image give 1080 * 600 / 800 = 810.
		params.height = width * splash.getIntrinsicHeight() / splash.getIntrinsicWidth();
		image.setLayoutParams(params);
	}
}
