/*
 * Stand-in for an outside analytics service (Google Analytics' Tracker, which no registry serves).
 * It keeps the views, events and transactions the app hands it and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {

	private final List<String> views = new ArrayList<String>();
	private final List<String> events = new ArrayList<String>();
	private final List<Transaction> transactions = new ArrayList<Transaction>();

	Tracker() {
	}

	public synchronized void sendView(String appScreen) {
		views.add(appScreen);
	}

	public synchronized void trackEvent(String category, String action, String label, Long value) {
		events.add(category + "|" + action + "|" + label + "|" + value);
	}

	public synchronized void trackTransaction(Transaction transaction) {
		transactions.add(transaction);
	}
}
