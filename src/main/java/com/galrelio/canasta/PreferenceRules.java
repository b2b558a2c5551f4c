/*
 * Rules-settings screen built from the pref_rules XML, with static accessors over the default
 * SharedPreferences for the game to read when it sets up a match. Number-like settings such as the
 * player count, target score and hand size are stored and returned as strings, so callers convert
 * them. Each getter supplies a default that applies while the key is unset. Only the player count
 * and the difficulty have setters, and both commit synchronously.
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

public class PreferenceRules extends PreferenceActivity implements NamedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         FacebookManager.INSTANCE.initialize(this);
 
         addPreferencesFromResource(R.xml.pref_rules);
 		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
    
	public static String getNumPlayers(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Returns "4" when unset; callers parse it, for example "4" into 4.
		return prefs.getString("num_players", "4");
	}
	
	/**
	 * Writes under the same num_players key that getNumPlayers reads.
	 */
	public static void setNumPlayers(Context mContext, String numPlayers) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		SharedPreferences.Editor preferencesEditor = prefs.edit();

		preferencesEditor.putString("num_players", numPlayers);
		
		// commit() blocks until the write finishes, so a read right after returns the new value.
		preferencesEditor.commit();
	}	
	
	public static Boolean getDirClockwise(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Playing direction as a boolean under dir_clock, true by default.
		return prefs.getBoolean("dir_clock", true);
	}   
	
	public static String getDifficult(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Key spelled "difficult"; returns "hard" until setDifficult or the screen stores a value.
		return prefs.getString("difficult", "hard");
	}
	
	public static void setDifficult(Context mContext, String aiType) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		SharedPreferences.Editor preferencesEditor = prefs.edit();

		// The aiType string is stored as given, with no check against the allowed values.
		preferencesEditor.putString("difficult", aiType);
		
		preferencesEditor.commit();
	}	    
	
	public static String getTotalPoints(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Target score as a string, "5000" by default.
		return prefs.getString("total_points", "5000");
	}
	
	public static String getNumHandCards(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Hand size as a string, "11" by default.
		return prefs.getString("num_hand_cards", "11");
	}
	
	public static String getGoingOutCondition(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Going-out condition, "one" until changed.
		return prefs.getString("go_out_cond", "one");
	}

	public static Boolean getDrawTwo(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// Off by default; the value is read under the draw_two key.
		return prefs.getBoolean("draw_two", false);
	}	
	
	public static Boolean getInitialFrozen(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// On by default under initial_frozen.
		return prefs.getBoolean("initial_frozen", true);
	}	
	
	public static Boolean getAddTopCompletedCanasta(Context mContext) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);		
		// On by default under add_top_completed_canasta.
		return prefs.getBoolean("add_top_completed_canasta", true);
	}		
    
    @Override
    public String getLocalName() {
        return "preferencerules";
    }
}
