// Stand-in for the Facebook SDK game request dialog: Facebook is not reached; showing a request
// reports it as sent to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookCallback;

public class GameRequestDialog {

	/**
	 * A sent request.
	 */
	public static class Result {
	}

	private final Activity activity;
	private FacebookCallback<Result> callback;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(FacebookCallback<Result> callback) {
		this.callback = callback;
	}

	public void show(String message) {
		Log.d("GameRequestDialog", "game request sent: " + message);
		if (callback != null) {
			callback.onSuccess(new Result());
		}
	}
}
