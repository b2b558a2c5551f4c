// Stand-in for the SmartAds remote-configuration types: only the full-screen banner kinds.
package com.gazeus.smartads.adremote.data;

public class Types {

	public enum BannerType {
		BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND,
		BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART,
		BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART,
		BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND,
		BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME
	}
}
