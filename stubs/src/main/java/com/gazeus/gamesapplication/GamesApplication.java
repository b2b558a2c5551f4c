// Replacement for the Gazeus games application base: follows the activities to tell when the
// whole app enters or leaves the foreground, and catches uncaught exceptions.
package com.gazeus.gamesapplication;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class GamesApplication extends Application
		implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

	private static final String TAG = "GamesApplication";

	private Thread.UncaughtExceptionHandler previousHandler;
	/** Activities started and not yet stopped. */
	private int startedActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(this);
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Called when the first activity starts.
	 */
	protected void onBecameForeground() {
		Log.d(TAG, "app in foreground");
	}

	/**
	 * Called when the last started activity stops.
	 */
	protected void onBecameBackground() {
		Log.d(TAG, "app in background");
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
		if (startedActivities == 1) {
			onBecameForeground();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedActivities--;
		if (startedActivities == 0) {
			onBecameBackground();
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Logs the exception and hands it to the handler that was the default before this one.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
