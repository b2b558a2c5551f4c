/*
 * Display-settings screen built from the pref_interface XML, plus static accessors. The accessors
 * read the same keys from the default SharedPreferences, so game code can query a setting without
 * opening the screen. Each getter passes its own default, which is returned while the key is still
 * unset. Only the startup-tips flag has a setter.
 */
package com.galrelio.canasta;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.facebook.FacebookManager;

public class PreferenceInterface extends PreferenceActivity implements NamedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         FacebookManager.INSTANCE.initialize(this);
 
         addPreferencesFromResource(R.xml.pref_interface);
 		 // The fullscreen flag is set after the preference list is loaded, so the screen hides the
 		 // status bar like the other screens.
 		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
    
	public static String getSpeed(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Returns "normal" until the user picks a speed.
		return prefs.getString("speed", "normal");
	}
    
	public static Boolean getShowHints(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return prefs.getBoolean("show_hints", true);
	}  
	
	public static Boolean getShowStartupTips(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return prefs.getBoolean("show_startup_tips", true);
	}	
	
	/**
	 * commit() writes on the calling thread and returns only after the write, unlike apply().
	 */
	public static void setShowStartupTips(Context mContext, boolean tips) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		SharedPreferences.Editor preferencesEditor = prefs.edit();

		// Same key that getShowStartupTips reads, so the next read sees this value.
		preferencesEditor.putBoolean("show_startup_tips", tips);

		preferencesEditor.commit();
	}		

	public static Boolean getShowMeldArea(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return prefs.getBoolean("show_meld_area", true);
	}
	
	public static Boolean getShowMeldedPoints(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return prefs.getBoolean("show_melded_points", true);
	}
	
	/**
	 * Despite the getter name, meld_type is a boolean, false by default.
	 */
	public static Boolean getMeldType(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return prefs.getBoolean("meld_type", false);
	}	
    
	public static String getDeck1(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Returns "r1" when unset; deck_2 below falls back to "b1" instead.
		return prefs.getString("deck_1", "r1");
	}
	public static String getDeck2(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		return prefs.getString("deck_2", "b1");
	}
	public static String getBkg(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Returns "bkg4" until a background is chosen.
		return prefs.getString("bkg", "bkg4");
	}

    /**
     * Fixed identifier reported for this screen through NamedActivity.
     */
    @Override
    public String getLocalName() {
        return "preferenceinterface";
    }

}
