/*
 * Listener with separate callbacks for login success and login error.
 */
package com.galrelio.facebook;

public interface IFacebookLoginCallBack {
	
    public void onLoginSuccess();
    
    public void onError();  
}
