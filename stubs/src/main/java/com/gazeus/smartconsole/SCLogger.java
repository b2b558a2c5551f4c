// Stand-in for the SmartConsole logger: writes what it is given to Logcat.
package com.gazeus.smartconsole;

import android.util.Log;

public class SCLogger {

	private static final SCLogger instance = new SCLogger();

	public static SCLogger instance() {
		return instance;
	}

	public void log(String tag, String message) {
		Log.i(tag, message);
	}
}
