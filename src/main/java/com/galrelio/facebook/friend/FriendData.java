package com.galrelio.facebook.friend;

/**
 * A Facebook friend, known by uid.
 */
public class FriendData {
	private String uid;

	public String getUid() {
		return uid;
	}
}
