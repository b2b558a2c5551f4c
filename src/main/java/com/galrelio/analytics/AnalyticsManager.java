package com.galrelio.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Screen views and events for analytics. No analytics server is reached: the session is kept
 * and everything sent is written to the log.
 */
public enum AnalyticsManager {
	INSTANCE;

	private static final String TAG = "AnalyticsManager";

	private Context context;
	private boolean sessionStarted;

	public void init(Context context) {
		this.context = context.getApplicationContext();
		sessionStarted = true;
		Log.d(TAG, "session started");
	}

	public void sendView(String screen) {
		Log.i(TAG, "view: " + screen);
	}

	public void sendEvent(String category, String action, String label, long value) {
		Log.i(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
	}
}
