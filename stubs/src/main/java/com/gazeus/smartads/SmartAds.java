// Stand-in for the SmartAds ad service: no ad is loaded or shown. Every show call answers
// through AdManagerEvents that nothing will be presented; banner calls only keep their state.
package com.gazeus.smartads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;

import java.util.HashMap;

public class SmartAds {

	private static final String TAG = "SmartAds";

	private Activity activity;
	private boolean bannerEnabled;
	private boolean bannerHidden;
	private boolean paused;

	public SmartAds(Activity activity) {
		this.activity = activity;
	}

	public void enableBanner() {
		bannerEnabled = true;
		Log.d(TAG, "banner enabled");
	}

	public BannerSize getBannerSize() {
		return new BannerSize();
	}

	public void showStartMatchSinglePlayer() {
		answerNoAd("start match single player");
	}

	public void showEndMatchSinglePlayer() {
		answerNoAd("end match single player");
	}

	public void showStartMatchMultiPlayer() {
		answerNoAd("start match multi player");
	}

	public void showEndMatchMultiPlayer() {
		answerNoAd("end match multi player");
	}

	public void registerEventAndTryToShow() {
		answerNoAd("in-game event");
	}

	public void setBannerHidden(boolean hidden) {
		bannerHidden = hidden;
		Log.d(TAG, "banner hidden: " + hidden);
	}

	public void pause() {
		paused = true;
		Log.d(TAG, "paused");
	}

	public void resume(Activity activity) {
		this.activity = activity;
		paused = false;
		Log.d(TAG, "resumed");
	}

	/**
	 * Posts konReadyToPresent with willShow = false on the main thread, after the caller's flow.
	 */
	private void answerNoAd(String placement) {
		Log.d(TAG, "no ad to show: " + placement);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("willShow", Boolean.FALSE);
				AdManagerEvents.postEvent("konReadyToPresent", params);
			}
		});
	}

	/**
	 * Size of the standard banner: 50 dp high.
	 */
	public static class BannerSize {

		private static final float HEIGHT_DP = 50;

		public int getHeightInPixels(Context context) {
			return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
					context.getResources().getDisplayMetrics()));
		}
	}
}
