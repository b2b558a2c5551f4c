// Replacement for the card library (com.riva.library.cards), written from its callers: the saved game.
package com.riva.library.cards.savegame;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Keeps one saved game (Java serialization) in the app's private files, across restarts. */
public class SaveGameManager {
	private static final String FILE_NAME = "savedgame.ser";
	private static final String TAG = "SaveGameManager";

	private SaveGameManager() {
	}

	public static void saveGame(Context context, Serializable game) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			try {
				out.writeObject(game);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "the game could not be saved", e);
		}
	}

	/** The saved game, or null when there is none (or it cannot be read back). */
	public static Object getSavedGame(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "the saved game could not be read", e);
			return null;
		}
	}

	public static void clearSavedGame(Context context) {
		context.deleteFile(FILE_NAME);
	}
}
