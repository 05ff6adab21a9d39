package com.telbero.android.view.tablet;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Each message schedules a LoadingPointsStarter to run 100 ms later.
 */
final class LoadingPointsHandler extends Handler {

	// Weak reference to the loading points view, so the handler does not keep it alive
    private WeakReference<TabletLoadingPoints> pointsRef;

    public LoadingPointsHandler(TabletLoadingPoints points) {
        this.pointsRef = new WeakReference<TabletLoadingPoints>(points);
    }
	
    @Override
	public final void handleMessage(Message msg) {
    	// This may be null once the view is collected, and then nothing is scheduled.
    	final TabletLoadingPoints points = pointsRef.get();
    	if (points == null) {
    		return;
    	}
    	postDelayed(new LoadingPointsStarter(this, points), 100);
    	
	}
	
}
