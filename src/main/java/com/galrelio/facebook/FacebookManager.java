package com.galrelio.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.share.widget.GameRequestDialog;

/**
 * Facebook login and game requests. Facebook is not reached (see the com.facebook stand-in):
 * login succeeds for the local user and a game request is reported as sent.
 */
public enum FacebookManager {
	INSTANCE;

	private static final String TAG = "FacebookManager";

	/**
	 * Login result handed to the callback: the user of this device.
	 */
	private static final String LOCAL_USER = "local";

	private boolean initialized;
	private boolean loggedIn;

	public void initialize(Activity activity) {
		initialized = true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void login(Activity activity, FacebookCallback callback) {
		loggedIn = true;
		Log.d(TAG, "logged in as the local user");
		callback.onSuccess(LOCAL_USER);
	}

	public void openRequestDialog(Activity activity, String title, FacebookCallback<GameRequestDialog.Result> callback) {
		GameRequestDialog dialog = new GameRequestDialog(activity);
		dialog.registerCallback(callback);
		dialog.show(title);
	}
}
