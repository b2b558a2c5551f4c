/*
 * Hosts one full-screen ad over an empty content view. A caller sets the static bannerType before
 * launching it. onResume registers for two ad-manager events and asks SmartAds for the ad that
 * matches that type. The activity finishes itself when the ad is dismissed, when the manager
 * reports it will not show, or when no type was set. The listeners are removed in onDestroy.
 */
package com.galrelio.canasta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.gazeus.smartads.AdManagerEvents;
import com.gazeus.smartads.SmartAds;
import com.gazeus.smartads.adremote.data.Types;

import java.util.HashMap;

public class BannerActivity extends Activity implements AdManagerEvents.AdManagerEventsListener {
	
	/**
	 * Static and never cleared here, so the type set before launch is still read by any later
	 * instance.
	 */
	static public Types.BannerType bannerType;
	
	private SmartAds smartAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// create a empty view to set the content
		View view = new View(this);
		setContentView(view);

		smartAds = new SmartAds(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (smartAds != null) {
			smartAds.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (smartAds != null) {
			smartAds.resume(this);
		}

		AdManagerEvents.registerListener(this, "konDismissScreen");
		AdManagerEvents.registerListener(this, "konReadyToPresent");
		// A null type means there is nothing to show, so the activity closes at once through the
		// else branch.
		if (bannerType != null) {
			switch (bannerType) {
			case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
				smartAds.showEndMatchMultiPlayer();
				break;
			case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
				smartAds.showStartMatchMultiPlayer();
				break;
			case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
				smartAds.showStartMatchSinglePlayer();
				break;
			case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
				smartAds.showEndMatchSinglePlayer();
				break;
			case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
				smartAds.registerEventAndTryToShow();
				break;
			}
		}
		else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the same two event names registered in onResume.
		AdManagerEvents.unregisterListener(this, "konReadyToPresent");
		AdManagerEvents.unregisterListener(this, "konDismissScreen");
		super.onDestroy();
	}

	@Override
	public void onPostedEvent(String eventName, HashMap<String, Object> params) {
		switch (eventName) {
		case "konDismissScreen":
			finish();
			break;
		case "konReadyToPresent":
			// When willShow is false no ad will appear and no dismiss event would follow, so the
			// blank screen is closed here instead.
			if (!(Boolean) params.get("willShow")) {
				finish();
			}
			break;
		}
	}
}
