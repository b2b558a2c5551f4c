package com.galrelio.library.gamestats;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one GameStatsData, serialized in the app's private storage.
 */
public class GameStatsManager {

	private static final String TAG = "GameStatsManager";
	private static final String FILE_NAME = "gamestats.ser";

	public static void save(Context context, GameStatsData data) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			try {
				out.writeObject(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "statistics not saved", e);
		}
	}

	/**
	 * The stored GameStatsData, or null when nothing is stored or it cannot be read.
	 */
	public static Object load(Context context) {
		if (!context.getFileStreamPath(FILE_NAME).exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE_NAME));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "statistics not loaded", e);
			return null;
		}
	}

	/**
	 * Whether readable statistics with at least one tab or group are stored; an empty or unreadable
	 * file holds none, so that the caller builds its layout again.
	 */
	public static boolean hasData(Context context) {
		GameStatsData data = (GameStatsData) load(context);
		return data != null && (!data.tabs.isEmpty() || !data.defaultTab.groups.isEmpty());
	}
}
