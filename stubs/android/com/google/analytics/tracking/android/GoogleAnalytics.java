/*
 * Stand-in for GoogleAnalytics of the Google Analytics for Android library, which is not available here.
 * It hands out one Tracker per tracking id and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;

	private final Map<String, Tracker> _trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	/**
	 * The context is ignored here, unlike the library's getInstance, which uses it to set up its
	 * singleton.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = _trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			_trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	public synchronized void closeTracker(Tracker tracker) {
		_trackers.remove(tracker.getTrackingId());
	}
}
