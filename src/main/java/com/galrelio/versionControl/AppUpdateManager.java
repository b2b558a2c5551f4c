package com.galrelio.versionControl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.gazeus.canasta.R;
import com.gazeus.currency.http.Fetcher;
import com.gazeus.currency.http.UrlParams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.galrelio.canasta.BuildConfig;

/**
 * Asks the version service for the latest version code of this app and tells the user when it
 * is newer than the running one. A failed request or an unreadable answer is ignored.
 */
public enum AppUpdateManager {
	INSTANCE;

	private static final String LATEST_VERSION_URL = "http://www.games.example/rest/mobile/version/latest";
	private static final Gson GSON = new Gson();

	/**
	 * The service's answer: {"versionCode": 50}.
	 */
	private static class LatestVersion {
		int versionCode;
	}

	public void checkLatestVersion(final Context context) {
		UrlParams params = new UrlParams();
		params.addParam("appId", context.getResources().getString(R.string.application_id));

		new Fetcher().fetch(LATEST_VERSION_URL + "?" + params, new Fetcher.FetcherListener() {
			@Override
			public void onFetchResponse(String content) {
				try {
					LatestVersion latest = GSON.fromJson(content, LatestVersion.class);
					if (latest != null && latest.versionCode > BuildConfig.VERSION_CODE) {
						Toast.makeText(context, "A new version of Canasta is available.", Toast.LENGTH_LONG).show();
					}
				} catch (JsonParseException e) {
					Log.w("AppUpdateManager", "unreadable version answer: " + content, e);
				}
			}

			@Override
			public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
				// Ignored: the check runs again on the next start.
			}
		});
	}
}
