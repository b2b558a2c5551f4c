/*
 * Menu activity: onCreate readies Facebook, then shows the menu layout full screen. onResume
 * checks for cross promotion each time the menu comes back to the front. Each onX handler starts
 * one screen or shows the invite dialog.
 */
package com.galrelio.canasta;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.crosspromotion.CrossPromotionManager;
import com.galrelio.facebook.FacebookManager;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.gamestats.GameStatsActivity;

/**
 * The launcher: starts the game, the rule settings, the stats, invite friends and the privacy
 * policy; the buttons' handlers are named in main_menu.xml.
 */
public class MainMenu extends FragmentActivity implements NamedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This runs before setContentView, so no menu button can act before Facebook is marked
		// initialized.
		FacebookManager.INSTANCE.initialize(this);

		setContentView(R.layout.main_menu);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including each return from a screen started here.
		CrossPromotionManager.INSTANCE.checkAndShowOnActivity(this);
	}

	public void onPlay(View view) {
		startActivity(new Intent(this, Canasta.class));
	}

	public void onRules(View view) {
		startActivity(new Intent(this, PreferenceRules.class));
	}

	public void onStats(View view) {
		startActivity(new Intent(this, GameStatsActivity.class));
	}

	public void onInviteFriends(View view) {
		// The dialog is added to the support fragment manager under this tag.
		new InviteFriendsDialog().show(getSupportFragmentManager(), "fragment_invite_friends");
	}

	public void onPrivacyPolicy(View view) {
		startActivity(new Intent(this, PrivacyPolicyActivity.class));
	}

	@Override
	public String getLocalName() {
		// The name this screen reports through NamedActivity.
		return "mainmenu";
	}
}
