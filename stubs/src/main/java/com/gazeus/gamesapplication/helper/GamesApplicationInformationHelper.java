// Stand-in for the games-application information helper: keeps the log flag.
package com.gazeus.gamesapplication.helper;

import android.util.Log;

public class GamesApplicationInformationHelper {

	private static final GamesApplicationInformationHelper instance = new GamesApplicationInformationHelper();

	private boolean logEnabled;

	public static GamesApplicationInformationHelper instance() {
		return instance;
	}

	public void setLogEnabled(boolean logEnabled) {
		this.logEnabled = logEnabled;
		Log.d("GamesApplication", "log enabled: " + logEnabled);
	}
}
