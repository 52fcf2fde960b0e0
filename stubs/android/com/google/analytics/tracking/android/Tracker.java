/*
 * Stand-in for Tracker of the Google Analytics for Android library, which is not available here.
 * It keeps the values it is given and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

public class Tracker {
	private final String _trackingId;
	private String _appName;
	private String _lastScreenName;

	Tracker(String trackingId) {
		_trackingId = trackingId;
	}

	String getTrackingId() {
		return _trackingId;
	}

	public void setAppName(String appName) {
		_appName = appName;
	}

	public void sendView(String screenName) {
		_lastScreenName = screenName;
	}
}
