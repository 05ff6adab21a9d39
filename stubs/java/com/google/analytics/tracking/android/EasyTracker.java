/*
 * Stand-in for an outside analytics service (Google Analytics' EasyTracker, which no registry
 * serves). It keeps what the app hands it and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class EasyTracker {

	private static EasyTracker instance;
	private static Tracker tracker;

	/** The activity starts and stops it was told of, as "start ClassName" / "stop ClassName". */
	private final List<String> activityEvents = new ArrayList<String>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	public synchronized void activityStart(Activity activity) {
		activityEvents.add("start " + activity.getClass().getName());
	}

	public synchronized void activityStop(Activity activity) {
		activityEvents.add("stop " + activity.getClass().getName());
	}
}
