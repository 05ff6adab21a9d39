/*
 * A Runnable that runs the points view's animation step on the UI thread of the activity hosting
 * it. The view's context must be an Activity, or the cast fails.
 */
package com.telbero.android.view.tablet;

import android.app.Activity;

final class LoadingPointsStarter implements Runnable {
	private TabletLoadingPoints loadingPoints;
	
	LoadingPointsStarter(final LoadingPointsHandler handler, final TabletLoadingPoints points) {
		super();
		this.loadingPoints = points;
	}

	@Override
	public final void run() {
		((Activity) this.loadingPoints.getContext())
				.runOnUiThread(this.loadingPoints.animationRunnable);
	}
}
