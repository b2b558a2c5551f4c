package com.galrelio.bi.mobile_tracker.utils;

import android.util.Log;

/**
 * Debug log of the tracking and banner flow.
 */
public class TrackerLogs {

	private static final String TAG = "TrackerLogs";

	public static void debugLog(String message) {
		Log.d(TAG, message);
	}
}
