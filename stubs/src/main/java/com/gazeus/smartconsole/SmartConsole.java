// Stand-in for the SmartConsole debug console: keeps the application context; no server is
// started.
package com.gazeus.smartconsole;

import android.content.Context;
import android.util.Log;

public class SmartConsole {

	private static final String TAG = "SmartConsole";

	private static final SmartConsole instance = new SmartConsole();

	private Context appContext;

	public static SmartConsole instance() {
		return instance;
	}

	public void setAppContext(Context context) {
		appContext = context;
	}

	public void startServer() {
		Log.d(TAG, "console server not started (stand-in)");
	}
}
