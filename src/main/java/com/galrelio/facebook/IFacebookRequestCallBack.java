/*
 * Listener with separate callbacks for a sent request and errors.
 */
package com.galrelio.facebook;

public interface IFacebookRequestCallBack {
	
	public void onRequestSent();
	
	public void onError();
}
