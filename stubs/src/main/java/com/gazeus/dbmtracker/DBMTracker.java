// Stand-in for the DBM install/open tracker: keeps its setup and logs the launches it is told of;
// nothing is sent.
package com.gazeus.dbmtracker;

import android.content.Context;
import android.util.Log;

public class DBMTracker {

	private static final String TAG = "DBMTracker";

	private static DBMTracker instance;

	private final Context context;
	private String appPackage;
	private String installToken;
	private String openToken;
	private boolean setUp;
	private int launches;

	private DBMTracker(Context context) {
		this.context = context;
	}

	public static synchronized void createInstance(Context context) {
		instance = new DBMTracker(context);
	}

	/**
	 * Null until createInstance is called.
	 */
	public static synchronized DBMTracker instance() {
		return instance;
	}

	public void setup(String appPackage, String installToken, String openToken) {
		this.appPackage = appPackage;
		this.installToken = installToken;
		this.openToken = openToken;
		setUp = true;
		Log.d(TAG, "setup for " + appPackage);
	}

	public void trackAppLaunch() {
		launches++;
		Log.d(TAG, "app launch " + launches + " of " + appPackage);
	}
}
