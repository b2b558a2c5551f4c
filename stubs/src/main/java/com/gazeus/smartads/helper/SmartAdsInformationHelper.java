// Stand-in for the SmartAds information helper: gives the library name and keeps the log flag.
package com.gazeus.smartads.helper;

import android.util.Log;

public class SmartAdsInformationHelper {

	private static final String LIB_NAME = "SmartAds";

	private static final SmartAdsInformationHelper instance = new SmartAdsInformationHelper();

	private boolean logEnabled;

	public static SmartAdsInformationHelper instance() {
		return instance;
	}

	public static String getLibName() {
		return LIB_NAME;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
		Log.d(LIB_NAME, "log enabled: " + logEnabled);
	}
}
