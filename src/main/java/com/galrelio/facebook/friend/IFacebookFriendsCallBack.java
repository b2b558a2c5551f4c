/*
 * Listener that receives a loaded friend list or an error.
 */
package com.galrelio.facebook.friend;

public interface IFacebookFriendsCallBack {
	
    public void onFriendsReceived(FriendList friendlist);
    
    public void onError();  
}
