/*
 * Holds a list of friend entries and joins their uids into a comma-separated string.
 */
package com.galrelio.facebook.friend;

import java.util.ArrayList;
import java.util.List;

public class FriendList {
	private ArrayList<FriendData> data;

	/**
	 * Returns the list itself, not a copy, so callers' changes alter this object.
	 */
	public final ArrayList<FriendData> getData() {
		return data;
	}
	public final void setData(ArrayList<FriendData> data) {
		this.data = data;
	}
	
	/**
	 * Joins uids with commas and no trailing comma, e.g. uids a, b, c give "a,b,c". A null or
	 * empty list gives "".
	 */
	public String getIds() {
		StringBuilder result = new StringBuilder();
		if (data != null) {
			int size = data.size();
			if (size > 0) {
				for (int i = 0; i < size-1; i++) {
					result.append(data.get(i).getUid() + ",");
				}
				result.append("" + data.get(size-1).getUid());
			}
		}
		return result.toString();		
	}

	/**
	 * Creates the list on first use, so it works after the list was never set.
	 */
	public void addFriends(List<FriendData> friendsList) {
		if (this.data == null) {
			this.data = new ArrayList<FriendData>();
		}
		this.data.addAll(friendsList);
	}
	
	@Override
	public String toString() {
		return "FriendList [data=" + data + "]";
	}
}
