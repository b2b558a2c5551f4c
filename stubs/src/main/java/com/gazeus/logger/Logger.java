// Stand-in for the Gazeus logger: records which library asked for a logger and says so in Logcat.
package com.gazeus.logger;

import android.content.Context;
import android.util.Log;

public class Logger {

	private static final String TAG = "Logger";

	private static String libName;

	public static void create(Context context, String libName) {
		Logger.libName = libName;
		Log.d(TAG, "logger created for " + libName);
	}
}
