package com.galrelio.bi.mobile_tracker;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.galrelio.bi.mobile_tracker.events.GameEvent;

/**
 * BI tracking of sessions and game events, with the Adjust attribution hooks. No BI server is
 * reached: the session state is kept and every event is written to the log.
 */
public class ANTracker {

	private static final String TAG = "ANTracker";

	private static ANTracker instance;

	private static boolean adjustSetUp;
	private static boolean adjustPaused;

	private boolean started;

	public static void setupAdjust(Application application) {
		adjustSetUp = true;
		Log.d(TAG, "Adjust set up");
	}

	public static void pauseAdjust() {
		adjustPaused = true;
	}

	public static void resumeAdjust() {
		adjustPaused = false;
	}

	public static synchronized ANTracker getInstance() {
		if (instance == null) {
			instance = new ANTracker();
		}
		return instance;
	}

	public void start(Context context) {
		started = true;
		Log.d(TAG, "session started");
	}

	public void stop() {
		started = false;
		Log.d(TAG, "session stopped");
	}

	public void logEvent(GameEvent event) {
		Log.i(TAG, (started ? "" : "(no session) ") + event);
	}
}
