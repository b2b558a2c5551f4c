package com.galrelio.canasta;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIActionList;
import com.riva.library.cards.animation.AnimationSpeed;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.melds.MeldsOnTable;
import java.util.Calendar;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.ColorBackground;
import org.anddev.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity {

	/**
	 * A saved gameplay, used for going back in the current gameplay (undo)
	 */
	private AIActionList savedActions;
	/**
	 * Hand object, that gets the touch events and the card selection
	 */
	private HandReleaseMultipleExpand humanPlayerHand;
	
	/**
	 * Table object that holds the cards from the current player (human)
	 */
	private MeldsOnTable playerMelds;
	/**
	 * Table object that holds the cards from the AI
	 */
	private MeldsOnTable rivalMelds;
	private ChangeableText rivalMeldPointsText;
	private ChangeableText playerMeldPointsText;
	
	private TextureRegion cardBackTexture ;
	private TextureRegion cardBackTexture2 ;
	
	private RepeatingSpriteBackground bkgTexture1;
	private RepeatingSpriteBackground bkgTexture2;
	private RepeatingSpriteBackground bkgTexture3;
	private RepeatingSpriteBackground bkgTexture4;
	
	private Scene mScene;
	
	private String batteryLevel ="";
	private boolean hasGameStarted=false;
	
	private TimerHandler AITimer;
	
	private boolean prefShowStartupTip = true;
	private boolean prefShowHints= true;
	private boolean prefShowMeldArea=true;
	private boolean prefShowMeldPoints=true;

	/*
	 * MENU CALLS    
	 */

	@Override
	public void onResumeGame(){
		// Speed preference maps to AnimationSpeed durations: "slow" gives 2, "normal" gives 1, and
		// any other value, including an unknown one, gives 0.
		if (PreferenceInterface.getSpeed(getApplicationContext()).equals("slow")){
			AnimationSpeed.setDuration(2);
		}
		else if (PreferenceInterface.getSpeed(getApplicationContext()).equals("normal")){
			AnimationSpeed.setDuration(1);
		}
		else {//FAST
			AnimationSpeed.setDuration(0);

		}
		// Called after setDuration so the AI delay reads cardMove after this resume's speed choice
		// has been applied.
		this.AITimer.setTimerSeconds(AnimationSpeed.cardMove);
		this.prefShowHints=PreferenceInterface.getShowHints(getApplicationContext());
		this.prefShowStartupTip=PreferenceInterface.getShowStartupTips(getApplicationContext());
		this.prefShowMeldArea=PreferenceInterface.getShowMeldArea(getApplicationContext());
		this.prefShowMeldPoints=PreferenceInterface.getShowMeldedPoints(getApplicationContext());
		// The meld frames and point texts are only touched once hasGameStarted is true, so
		// resuming before a game begins leaves them alone.
		if (hasGameStarted){
			this.playerMelds.showFrame(prefShowMeldArea);
			this.rivalMelds.showFrame(prefShowMeldArea);
			this.playerMeldPointsText.setVisible(prefShowMeldPoints);
			this.rivalMeldPointsText.setVisible(prefShowMeldPoints);
		}

		if (PreferenceInterface.getMeldType(getApplicationContext())){
			// TYPE is static, so this choice applies to every MeldsOnTable instance, both player
			// and rival.
			MeldsOnTable.TYPE=2;
		}
		else{
			MeldsOnTable.TYPE=1;
		}
		// Card backs share row 122 and sit 85 pixels apart, e.g. "b2" is 3 * 85 = 255. A value
		// matching none of the six leaves the previous position in place.
		if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r1")){
			cardBackTexture.setTexturePosition(0, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r2")){
			cardBackTexture.setTexturePosition(170, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("r3")){
			cardBackTexture.setTexturePosition(340, 122);
		}

		if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b1")){
			cardBackTexture.setTexturePosition(85, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b2")){
			cardBackTexture.setTexturePosition(255, 122);
		}
		else if (PreferenceInterface.getDeck1(getApplicationContext()).equals("b3")){
			cardBackTexture.setTexturePosition(425, 122);
		}

		if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r1")){
			cardBackTexture2.setTexturePosition(0, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r2")){
			cardBackTexture2.setTexturePosition(170, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("r3")){
			cardBackTexture2.setTexturePosition(340, 122);
		}

		if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b1")){
			cardBackTexture2.setTexturePosition(85, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b2")){
			cardBackTexture2.setTexturePosition(255, 122);
		}
		else if (PreferenceInterface.getDeck2(getApplicationContext()).equals("b3")){
			cardBackTexture2.setTexturePosition(425, 122);
		}
		// Any value other than bkg1 to bkg4 gives a plain black background, created anew on each
		// resume.
		if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg1")){
			mScene.setBackground(bkgTexture1);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg2")){
			mScene.setBackground(bkgTexture2);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg3")){
			mScene.setBackground(bkgTexture3);
		}
		else if (PreferenceInterface.getBkg(getApplicationContext()).equals("bkg4")){
			mScene.setBackground(bkgTexture4);
		}
		else {//none
			mScene.setBackground(new ColorBackground(0, 0, 0));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean keyWasHandled = true;
		// Back first collapses an expanded hand; only a compressed hand opens dialog 1. Either way
		// the key counts as handled, so Back never reaches the default activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (humanPlayerHand.isExpanded){
				humanPlayerHand.compress();
				//hand
				humanPlayerHand.update();
				//anim
				CardsAnimation.animate(humanPlayerHand,false,null);
			}
			else{
				showDialogOnUi(1);	
			}

		} else {
			keyWasHandled = super.onKeyDown(keyCode, event);
		}
		return keyWasHandled;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// Any exception here is swallowed so the menu still opens; the affected items then keep
		// their previous state.
		try {
			MenuItem undoItem = menu.findItem(R.id.menu_undo);
			// Undo is enabled only while at least one saved action exists.
			undoItem.setEnabled(savedActions.numActions > 0);
			Calendar cal = Calendar.getInstance();
			MenuItem timeItem = menu.findItem(R.id.menu_info);
			timeItem.setTitle(DateFormat.getTimeFormat(getApplicationContext()).format(cal.getTime())+" ("+batteryLevel +")");

		} catch (Exception e) { }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ingame, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_undo:
			undoLast();
			break;
		case R.id.menu_score:
			showDialog(4);
			break;
		case R.id.menu_interface:
			startActivity(new Intent(this, PreferenceInterface.class));  
			break;
		case R.id.menu_help:
			startActivity(new Intent(this, HelpScreen.class));  
			break;
		// Shows the same time and battery text as the menu title, as a toast.
		case R.id.menu_info:
			Calendar cal = Calendar.getInstance();
			showToast("Time: "+DateFormat.getTimeFormat(getApplicationContext()).format(cal.getTime())+"   Battery: "+batteryLevel );
			break;

		// Unknown items go to the base activity; every item handled above returns true.
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}


}
