package com.galrelio.canasta;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gazeus.smartads.SmartAds;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;
import com.galrelio.canasta.ai.AIManager;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.animation.IAnimationCallBack;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity{
	
	private static int CAMERA_WIDTH = 800;
	private static int CAMERA_HEIGHT = 480;
	
	/**
	 * These public statics are shared by every instance and are overwritten by
	 * updateScreenConstants.
	 */
	public static int[] DIST_PLAYER_X = {0, 0, 0, 0}; // needs update
	public static int[] DIST_PLAYER_Y = {0, 0, 0, 0}; // needs update
	public static int[] DIST_PLAYER_R = {0, 0, 0, 0}; // offset (0,90,180,-90)
	public static int[] DIST_PLAYER_ALIGN = {0, 0, 0, 0};
	
	public static float SHUFFLE_X = 0; // needs update
	public static float SHUFFLE_Y = 0; // needs update
	public static float SHUFFLE_R = 0;
	
	public static float STOCK_X = 0; // needs update
	public static float STOCK_Y = 0; // needs update
	public static float STOCK_R = 0;
	
	public static float[] POT_X = {0,0}; // needs update
	public static float[] POT_Y = {0,0}; // needs update
	public static float[] POT_R = {0,0};
	
	public static float DISCARD_X = 0; // needs update
	public static float DISCARD_Y = 0; // needs update
	public static float DISCARD_R = 0;
	public static float DISCARD_W = 0; // needs update
	
	public static float PLAYER_MELDS_AREA_X = 0; // needs update
	public static float PLAYER_MELDS_AREA_Y = 0; // needs update
	public static float PLAYER_MELDS_AREA_WIDTH = 0; // needs update
	public static float PLAYER_MELDS_AREA_HEIGHT = 0; // needs update
	public static float PLAYER_MELDS_AREA_ROT = 0;
	public static float PLAYER_MELDS_AREA_MARGIN_X = 0; // needs update
	public static float PLAYER_MELDS_AREA_MARGIN_Y = 0; // needs update
	
	public static float RIVAL_MELDS_AREA_X = 0; // needs update
	public static float RIVAL_MELDS_AREA_Y = 0; // needs update
	public static float RIVAL_MELDS_AREA_WIDTH = 0; // needs update
	public static float RIVAL_MELDS_AREA_HEIGHT = 0; // needs update
	public static float RIVAL_MELDS_AREA_ROT = 0;
	public static float RIVAL_MELDS_AREA_MARGIN_X = 0; // needs update
	public static float RIVAL_MELDS_AREA_MARGIN_Y = 0; // needs update
		
	public static float DECK_NUM_X = 0; // needs update
	public static float DECK_NUM_Y = 0; // needs update
	public static float DECK_NUM_R = 0;
	
	private float cardHeight;
	private float cardWidth;
	private float cardHalfHeight;
	private float cardHalfWidth;
	private float cardScale;

	private Rectangle stockTouchArea = null;

	/**
	 * Always indexed 0 to 3 by layout code, whatever the player count.
	 */
	private IPlayerHand[] players = new IPlayerHand[4]; // includes rivals
	
	private AnimatedSprite thinkingSprite;
	
	private int minPointsPlayer = 0;
	private int minPointsRival = 0;
	
	private MeldSprite[] playerMeldsByRank;
	
	private MeldSprite discardPile;
	
	private MeldsOnTable playerMelds;
	
	private MeldsOnTable rivalMelds;
	
	private int playerMeldedPoints = 0;
	private int rivalMeldedPoints = 0;
	
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	private boolean playerHasMelds = false;
	private boolean rivalHasMelds = false;
	
	private int turn;
	
	private boolean isDiscardFrozen = false;
	
	private MeldSprite playerRedThrees = null;
	private MeldSprite rivalRedThrees = null;
	
	private ChangeableText deckNumCards;
	private boolean isDealing;
	
	private int pointsPlayerGame = 0;
	private int pointsRivalGame = 0;
	
	///// PREFERENCIAS
	private boolean prefShowHints = true;
	private int prefNumHandCards = 11;
	private int prefNumPlayers = 4;
	private int prefDirection = 1;
	private int prefTotalPoints = 5000;
	private int prefMinCanastraToGoOut = 1;
	private int prefDrawNumFromStock = 1;
	private boolean prefIsDiscardInitalFrozen = true;
	private boolean prefCanAddTopCardToCompleteCanasta = true;
	
	private SmartAds smartAds;
	
	
	
	/**
	 * Derives all layout statics from the camera size and the card size, so the card dimensions
	 * must be set before this is called. CAMERA_WIDTH/2 is integer division, giving 400.
	 */
	private void updateScreenConstants() {
		
		DIST_PLAYER_X[0] = (int) (CAMERA_WIDTH/2 - cardWidth/2);
		DIST_PLAYER_Y[0] = CAMERA_HEIGHT;
		
		DIST_PLAYER_X[1] = 0;
		DIST_PLAYER_Y[1] = (int) (CAMERA_WIDTH/2 + cardWidth/2);

		DIST_PLAYER_Y[2] = 0;
		DIST_PLAYER_X[2] = DIST_PLAYER_X[0];
		
		DIST_PLAYER_X[3] = CAMERA_WIDTH + 5;
		DIST_PLAYER_Y[3] = DIST_PLAYER_Y[1];
		
		DIST_PLAYER_R[0] = 0;
		DIST_PLAYER_R[1] = 90;
		DIST_PLAYER_R[2] = 180;
		DIST_PLAYER_R[3] = -90;
		DIST_PLAYER_ALIGN[0] = 4;
		DIST_PLAYER_ALIGN[1] = 1;
		DIST_PLAYER_ALIGN[2] = 2;
		DIST_PLAYER_ALIGN[3] = 3;
		
		SHUFFLE_X = CAMERA_WIDTH/2 - cardHalfHeight;
		SHUFFLE_Y = CAMERA_HEIGHT/2 + cardHalfWidth;
		SHUFFLE_R = -90;
		
		// With cardHeight 140, STOCK_X = 140/7 + 5 = 25 and STOCK_Y = (480 - 210)/2 - 70 + 5 = 70.
		STOCK_X = (1*(cardHeight)/7) + 5;
		STOCK_Y = (1 * (((CAMERA_HEIGHT - 1.5f*(cardHeight))/2))) - cardHalfHeight + 5;
		STOCK_R = 0; 
		
		POT_X[0] = -((cardWidth/6)*5);
		POT_Y[0] = 0;
		POT_R[0] = 0;
		
		POT_X[1] = -((cardWidth/5)*4) - (cardHeight - cardWidth);
		POT_Y[1] = cardHeight - (cardHeight - cardWidth)/2.0f;
		POT_R[1] = -90;
		
		DISCARD_X = STOCK_X + cardWidth + 5;
		DISCARD_Y = STOCK_Y;
		DISCARD_R = STOCK_R;
		// Leaves a right margin equal to STOCK_X. With cardWidth 100, DISCARD_X = 130 and
		// DISCARD_W = 800 - 130 - 25 = 645.
		DISCARD_W = CAMERA_WIDTH - DISCARD_X - STOCK_X;
		
		PLAYER_MELDS_AREA_X = 0;
		// With cardHeight 140, this is 215, and the height below it is 480 - 140 - 215 - 10 = 115,
		// which keeps a card height free for the hand.
		PLAYER_MELDS_AREA_Y = STOCK_Y + cardHeight + 5;//y+h+5
		PLAYER_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		PLAYER_MELDS_AREA_HEIGHT = CAMERA_HEIGHT - 1.0f*cardHeight - PLAYER_MELDS_AREA_Y - 10;
		PLAYER_MELDS_AREA_ROT = 0;
		PLAYER_MELDS_AREA_MARGIN_X = 1*(cardHeight)/7 + 5;
		PLAYER_MELDS_AREA_MARGIN_Y = 0;
		
		RIVAL_MELDS_AREA_X = 0;
		RIVAL_MELDS_AREA_Y = (1*(cardHeight)/7 + 5);
		RIVAL_MELDS_AREA_WIDTH = CAMERA_WIDTH;
		// Fills the space from 25 down to 5 above the stock. With cardHeight 140 that is 70 - 5 -
		// 25 = 40.
		RIVAL_MELDS_AREA_HEIGHT = STOCK_Y  - 5 - RIVAL_MELDS_AREA_Y;
		RIVAL_MELDS_AREA_ROT = 0;
		RIVAL_MELDS_AREA_MARGIN_X = 1*(cardHeight)/7 + 5;
		RIVAL_MELDS_AREA_MARGIN_Y = 0;
		
		
		if (thinkingSprite != null) {
			thinkingSprite.setPosition(0, 0);
		}
	
	}
	

	/**
	 * Expects updateScreenConstants to have run first. The catch swallows every exception, so a
	 * null entity silently skips all the layout steps after it. The loop always touches four
	 * hands, so players[0..3] must all be non-null, even with two players.
	 */
	private void updateScreenEntities(boolean _animate) {
		
		try {
			stockTouchArea.setPosition(STOCK_X, STOCK_Y);
			stockTouchArea.setRotation(STOCK_R);
			
			discardPile.setMaxWidth(DISCARD_W);
			discardPile.setFixedTouchArea(DISCARD_W, cardHeight);
			discardPile.startX = DISCARD_X;
			discardPile.startY = DISCARD_Y;
			discardPile.rotation = DISCARD_R;
			discardPile.update();
			if (_animate){
				CardsAnimation.animate(discardPile, true, false, null);
			}
			
			// The count is hidden while the stock moves and shown again when the move ends, but
			// only if dealing is not in progress.
			deckNumCards.setVisible(false);
			updateStockNumCardsPosition();
			CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
				
				@Override
				public void onAnimationEnd() {
					if (!isDealing) {
						deckNumCards.setVisible(true);		
					}
				}
			});
			
	
			for (int i = 0; i < 4; i++) {
	
				players[i].setAlign(DIST_PLAYER_ALIGN[i]);
				players[i].update();
				if (_animate){
					if(i == 0){
						CardsAnimation.animate(players[i], true, null);
					} else {
						CardsAnimation.animate(players[i], false, null);
					}
				}
			}
			
					
			playerMelds.startX = PLAYER_MELDS_AREA_X;
			playerMelds.startY = PLAYER_MELDS_AREA_Y;
			playerMelds.rotation = PLAYER_MELDS_AREA_ROT;
			playerMelds.width = PLAYER_MELDS_AREA_WIDTH;
			playerMelds.height = PLAYER_MELDS_AREA_HEIGHT;
			playerMelds.marginX = PLAYER_MELDS_AREA_MARGIN_X;
			playerMelds.marginY = PLAYER_MELDS_AREA_MARGIN_Y;
			playerMelds.update(true);
			playerMelds.updateFrame();
			if (_animate){
				CardsAnimation.animate(playerMelds, true, null);
			}
			
		
			rivalMelds.startX = RIVAL_MELDS_AREA_X;
			rivalMelds.startY = RIVAL_MELDS_AREA_Y;
			rivalMelds.rotation = RIVAL_MELDS_AREA_ROT;
			rivalMelds.width = RIVAL_MELDS_AREA_WIDTH;
			rivalMelds.height = RIVAL_MELDS_AREA_HEIGHT;
			rivalMelds.marginX = RIVAL_MELDS_AREA_MARGIN_X;
			rivalMelds.marginY = RIVAL_MELDS_AREA_MARGIN_Y;
			rivalMelds.update(true);
			rivalMelds.updateFrame();
			if (_animate){
				CardsAnimation.animate(rivalMelds, true, null);
			}
			
		} catch (Exception e) {
			
		}
		
	}

	private void setStockNumCardsPortrait() {
		// Puts the count near the bottom-right corner of the stock card. It reads deckNumCards'
		// scaled height, so the text must already exist.
		DECK_NUM_X = STOCK_X + cardWidth - (44 * cardScale);
		DECK_NUM_Y = STOCK_Y + cardHeight - deckNumCards.getHeightScaled() - (3 * cardScale);
		DECK_NUM_R = 0;			
	}

	@SuppressWarnings("unused")
	private void setStockNumCardsLandscape() {
		DECK_NUM_X = STOCK_X - (cardWidth) + (5 * cardScale);
		DECK_NUM_Y = STOCK_Y - cardHeight + (5 * cardScale);
		DECK_NUM_R = 90;			
	}

	private void updateStockNumCardsPosition() {
		
		// Only the portrait placement is ever applied here.
		setStockNumCardsPortrait();
		
		deckNumCards.setRotation(DECK_NUM_R);
		deckNumCards.setPosition(DECK_NUM_X, DECK_NUM_Y);
	}


	private void onChangeOrientation(int orientation) {
	}
	

	/**
	 * Toasts are built on the UI thread because Android requires a Looper thread for them. The
	 * offset lifts the toast above the hand by 1.5 card heights plus 12dp.
	 */
	private void showToast(final String _out) {
		if (prefShowHints){
			this.runOnUiThread(new Runnable() {
		        public void run() {
		        	int marginBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

		        	Toast toast = Toast.makeText(getApplicationContext(), _out, Toast.LENGTH_SHORT); 
		        	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, (int)(cardHeight*1.5f + marginBottom)); 
		        	toast.show();
		        }

			});
		}
	}
	
	/**
	 * Updates are turned on before showing and off after hiding, so the hidden sprite does not
	 * keep animating.
	 */
	private void showThinkingAnimation(boolean _show) {
		if (_show) {
			thinkingSprite.setIgnoreUpdate(false);
			thinkingSprite.setVisible(true);
		} else {
			thinkingSprite.setVisible(false);
			thinkingSprite.setIgnoreUpdate(true);
		}
	}
	
	/**
	 * Returns the first non-wild rank in deck order. It returns 0 for an empty or all-wild deck.
	 * startLoop resets the deck's shared cursor, so a loop already running on the same deck is
	 * disturbed.
	 */
	private int getMainRank(Deck _deck) {
		_deck.startLoop();
		while (_deck.next()) {
			if (!MeldsOnTable.WILD_RANKS.contains(_deck.card.rank)) {
				return _deck.card.rank;
			}
		}
		
		return 0;
	}
	
	/**
	 * The pile is frozen if any card in it, not just the top one, is wild or is a rank 7 of suit 2
	 * or 4; the scan stops at the first match. Otherwise, with the initial-frozen rule on, it
	 * stays frozen until the side to move has melded.
	 */
	private void checkDiscardFrozen() {
		
		discardPile.meld.cards.startLoop();
		while (discardPile.meld.cards.next()) {
			if (MeldsOnTable.WILD_RANKS.contains(discardPile.meld.cards.card.rank)) {
				isDiscardFrozen = true;
				return;
			} else if (discardPile.meld.cards.card.rank == 7 && (discardPile.meld.cards.card.suit == 2 || discardPile.meld.cards.card.suit == 4)) {
				isDiscardFrozen = true;
				return;
			}
		}

		if (prefIsDiscardInitalFrozen) {
			if (turn == 0) {
				isDiscardFrozen = !playerHasMelds;
			} else {
				// With four players, turns 0 and 2 share the player's melds and turns 1 and 3
				// share the rival's. With two players, every nonzero turn is the rival's.
				if (prefNumPlayers == 4) {
					if (turn == 2) {
						isDiscardFrozen = !playerHasMelds;
					} else {
						isDiscardFrozen = !rivalHasMelds;
					}
				} else {
					isDiscardFrozen = !rivalHasMelds;
				}
			}			
		} else {
			isDiscardFrozen = false;
		}
	}
	

	/**
	 * Sets the opening meld minimum from the game score. A negative score gives 15, 0 to 1499
	 * gives 50, 1500 to 2999 gives 90, and 3000 or more gives 120. For example, 1500 gives 90. The
	 * result is never 0, so after this runs the points text always shows the minimum in brackets.
	 */
	private void checkMinPointsToMeld() {
		// PLAYER 1
		if (pointsPlayerGame < 0) {
			minPointsPlayer = 15;
		} else if (pointsPlayerGame < 1500) {
			minPointsPlayer = 50;
		} else if (pointsPlayerGame < 3000) {
			minPointsPlayer = 90;
		} else {//PLAYER1
			minPointsPlayer = 120;
		}

		// PLAYER 2
		if (pointsRivalGame < 0) {
			minPointsRival = 15;
		} else if (pointsRivalGame < 1500) {
			minPointsRival = 50;
		} else if (pointsRivalGame < 3000) {
			minPointsRival = 90;
		} else {//RIVAL
			minPointsRival = 120;
		}
		
	}
	
	
	/**
	 * Looks at indexes 0 to 12 except 1, so playerMeldsByRank needs at least 13 entries.
	 */
	public void checkPlayerHasMelds() {
		playerHasMelds = false;
		for (int i = 0; i < 13; i++) {
			if (i != 1) {
				if (playerMeldsByRank[i] != null) {
					playerHasMelds = true;
					break;
				}
			}
		}
	}
	/**
	 * The red-threes pile is skipped by reference, so it adds no melded points. Any exception ends
	 * the whole update, and if the rival half throws, the player's total and text keep their old
	 * values.
	 */
	public void updateMeldedPoints() {
		try {			
			// OPPONENT
				rivalMeldedPoints = 0;
				final int numMelds = rivalMelds.melds.size();
				for (int i = 0; i < numMelds; i++) {
					if (rivalMelds.melds.get(i) != rivalRedThrees) {
						rivalMeldedPoints += Points.cardsPoints(rivalMelds.melds.get(i).meld.cards);
					}
				}
				
				// The minimum is shown in brackets only when it is above 0. It is still 0 before
				// checkMinPointsToMeld has run.
				if (minPointsRival > 0) {
					rivalMeldPointsText.setText(rivalMeldedPoints+" ("+minPointsRival+")");
				} else {
					rivalMeldPointsText.setText(""+rivalMeldedPoints);
				}
				rivalMelds.updateFrame();
				
				// PLAYER
				playerMeldedPoints = 0;
				final int numMeldsPlayer = playerMelds.melds.size();
				for (int i = 0; i < numMeldsPlayer; i++) {
					if (playerMelds.melds.get(i) != playerRedThrees) {
						playerMeldedPoints += Points.cardsPoints(playerMelds.melds.get(i).meld.cards);
					}
				}				
				if (minPointsPlayer > 0) {
					playerMeldPointsText.setText(playerMeldedPoints+" ("+minPointsPlayer+")");
				} else {
					playerMeldPointsText.setText(""+playerMeldedPoints);
				}
				playerMelds.updateFrame();
				
			} catch (Exception e) {
		}
	}
	
	
	/**
	 * A failure in analytics is only logged and does not stop the rule settings below.
	 */
	private void updateRules() {
		try {
			String gameRules = "TotalPoints:" + PreferenceRules.getTotalPoints(getApplicationContext())
					+ ";HandCards:" + PreferenceRules.getNumHandCards(getApplicationContext())
					+ ";GoingOut:" + PreferenceRules.getGoingOutCondition(getApplicationContext())
					+ ";DrawTwo:" + PreferenceRules.getDrawTwo(getApplicationContext())
					+ ";DiscardInitFrozen:"  + PreferenceRules.getInitialFrozen(getApplicationContext())
					+ ";AddTopToCompleteCanasta:" + PreferenceRules.getAddTopCompletedCanasta(getApplicationContext());
			AnalyticsManager.INSTANCE.sendEvent("Rules", PreferenceRules.getNumPlayers(getApplicationContext()) + " Players", gameRules, -1L);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			prefNumPlayers = 2;
		} else {
			prefNumPlayers = 4;
		}

		if (PreferenceRules.getDirClockwise(getApplicationContext())) {
			prefDirection = 1;
		} else {
			prefDirection = -1;
		}

		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			AIManager.setType(1);
		} else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			AIManager.setType(2);
		} else {
			AIManager.setType(3);
		}
		
		// rules
		
		if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("5000")) {
			prefTotalPoints = 5000;
		} else if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("7000")) {
			prefTotalPoints = 7000;
		} else if (PreferenceRules.getTotalPoints(getApplicationContext()).equals("10000")) {
			prefTotalPoints = 10000;
		} else {
			prefTotalPoints = -1;
		}
	
		if (PreferenceRules.getNumHandCards(getApplicationContext()).equals("11")) {
			prefNumHandCards = 11;
		} else if (PreferenceRules.getNumHandCards(getApplicationContext()).equals("13")) {
			prefNumHandCards = 13;
		} else {
			prefNumHandCards = 15;
		}
		
		if (PreferenceRules.getGoingOutCondition(getApplicationContext()).equals("none")) {
			prefMinCanastraToGoOut = 0;
		} else if (PreferenceRules.getGoingOutCondition(getApplicationContext()).equals("one")) {
			prefMinCanastraToGoOut = 1;
		} else {//TWO
			prefMinCanastraToGoOut = 2;
		}
		
		if (PreferenceRules.getDrawTwo(getApplicationContext())) {
			prefDrawNumFromStock = 2;
		} else {
			prefDrawNumFromStock = 1;
		}
				
		prefIsDiscardInitalFrozen = PreferenceRules.getInitialFrozen(getApplicationContext());

		prefCanAddTopCardToCompleteCanasta = PreferenceRules.getAddTopCompletedCanasta(
				getApplicationContext());
		
		// Copies the player count and the going-out rule into AIManager's static fields.
		AIManager.numPlayers = prefNumPlayers;
		AIManager.numCanastasToGoOut = prefMinCanastraToGoOut;
	}
	
	
	/**
	 * @return Layout params that place the ad view at the bottom center, full width.
	 */
	private RelativeLayout.LayoutParams getLayoutParamsBackgroundAdView() {
		// Starts from the surface view params, then overrides the size so the ad spans the full
		// width at its own height.
		final RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(super.createSurfaceViewLayoutParams());
		adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adViewLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		adViewLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
		return adViewLayoutParams;
	}

	private void hideStandardBanner() {
		TrackerLogs.debugLog("BANNER FLOW - HIDE");
		smartAds.setBannerHidden(true);
	}

	private void showStandardBanner() {
		TrackerLogs.debugLog("BANNER FLOW - SHOW");
		smartAds.setBannerHidden(false);
	}

	private void pauseAds() {
		TrackerLogs.debugLog("BANNER FLOW - PAUSE");
		smartAds.pause();
	}

	private void resumeAds() {
		TrackerLogs.debugLog("BANNER FLOW - RESUME");
		smartAds.resume(this);
	}
	
	@Override
	public String getLocalName() {
		return "game";
	}
}
