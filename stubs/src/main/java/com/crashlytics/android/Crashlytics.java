// Stand-in for Crashlytics: logged exceptions go to Logcat only.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "logged exception", throwable);
	}
}
