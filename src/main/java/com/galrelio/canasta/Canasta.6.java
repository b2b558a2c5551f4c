package com.galrelio.canasta;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gazeus.smartads.SmartAds;
import com.gazeus.smartads.adremote.data.Types;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.bi.mobile_tracker.ANTracker;
import com.galrelio.bi.mobile_tracker.events.GameEvent;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.util.TimeTracker;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.AnimationSpeed;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.animation.IAnimationCallBack;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity {
	
	private boolean hasGameStarted;
	/**
	 * Index 0 is the human player; turns move through these slots.
	 */
	private IPlayerHand[] players = new IPlayerHand[4];
	private int turn;
	/**
	 * While the team's melded points stay below this, startTurn passes it to the AI as the opening
	 * minimum.
	 */
	private int minPointsPlayer = 0, minPointsRival = 0; 		// These are the points required to initiate the team melds
	private int playerMeldedPoints, rivalMeldedPoints; 			// The up-to-date team melded points
	private boolean mustBuy;
	private boolean canGoOut;
	private HandReleaseMultipleExpand humanPlayerHand;
	/**
	 * Set by handleEndCards: 0 means not out, 1 or 2 gives the way the team went out. Only one
	 * team is ever nonzero.
	 */
	private int playerGoneOut, rivalGoneOut; 					// The player/rival that goes out (can only be one)
	private boolean isGoingOut;
	private boolean isRivalTurn; 								// True while a player of the rival team plays
	private boolean isDiscardFrozen = false;
	private boolean isLastTurn; 								// Wrapping up the round, after this turn there will be no other
	private Deck deck; 
	private MeldSprite discardPile;
	private boolean remainingDiscard = false;
	private boolean hasPlayerMeldedInThisTurn; 					// If the player has melded cards at least once in this turn
	private boolean hasMeldedOnPartnerMeld; 					// If the player has added cards to melds not created in this turn
	private boolean[] hasMelded;
	
	private Scene mScene;
	
	private MeldsOnTable playerMelds, rivalMelds;
	/**
	 * One slot per rank, 13 in all; a null slot means the team has no meld of that rank.
	 */
	private MeldSprite[] playerMeldsByRank, rivalMeldsByRank;
	private MeldSprite playerRedThrees = null;
	private MeldSprite rivalRedThrees = null;
	
	private ChangeableText deckNumCards;
	
	private TimeTracker matchTimer = new TimeTracker();
	
	private SavedGame savedGameState = new SavedGame();
	private AIActionList savedActions;
	private Deck savedDiscard;
	private int pointsPlayerRound, pointsRivalRound;
	private int pointsPlayerGame, pointsRivalGame;
	private ArrayList<Integer> pointsPlayerPerRound = new ArrayList<Integer>();
	private ArrayList<Integer> pointsRivalPerRound = new ArrayList<Integer>();
	
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;
	
	private boolean hasAIFinished;
	
	private boolean prefShowMeldArea = true;
	private boolean prefShowMeldPoints = true;
	private int prefNumPlayers = 4;
	private int prefTotalPoints = 5000;
	private int prefMinCanastraToGoOut = 1;
	private boolean prefCanAddTopCardToCompleteCanasta = true;
	
	private SmartAds smartAds;
	
	public void startTurn() {
		playerMelds.showFrame(prefShowMeldArea);
		rivalMelds.showFrame(prefShowMeldArea);
		this.playerMeldPointsText.setVisible(prefShowMeldPoints);
		this.rivalMeldPointsText.setVisible(prefShowMeldPoints);
		
		players[turn].highlightBackground(true);
		
		// Update the points
		updateMeldedPoints();
		
		// Saves the information for the Undo feature
		savedActions.reset();
		// The pile as it was at turn start; undoLast uses it to send back cards taken from the
		// pile.
		savedDiscard = discardPile.meld.cards.clone();
		
		if (turn == 0) // HUMAN PLAYER
		{
			isRivalTurn = false;
			
			// Let the discard pile receive touches
			enableTouchDiscardPile(true);
			// Also, if there are cards available, let the stock receive touches
			if (deck.numCards == 0) {
				// ******* The player must get the discard, the game will be over if stock & discard are empty
				
				if (isDiscardFrozen) { 
					endRound();
				} else {
					// Check if the player can pick up the discard
					// If they CAN, they MUST do it
					if (discardPile.meld.cards.last().rank != 7) {
						Card topCard = discardPile.meld.cards.last();
						int size = this.playerMelds.melds.size();
						for (int i = 0 ; i < size ; i++) {
							if (playerMelds.melds.get(i).meld.mainRank == topCard.rank) {
								if (playerMelds.melds.get(i).meld.numCards < 7) {
									showToast("You MUST pick the discard pile: Meld " + topCard + " in " + playerMelds.melds.get(i).meld.cards);
									return;
								} else {					// The meld is already a canasta
									if (this.prefCanAddTopCardToCompleteCanasta) {
										showToast("You MUST pick the discard pile: Meld " + topCard + " in " + playerMelds.melds.get(i).meld.cards);
										return;
									}
								}
							}
						}
					}
					
					// No forced pickup applies and the stock is empty, so the round ends.
					endRound();
				}
			} else {
				enableTouchStock(true);
			}
		} else { // Is an autoplayer
			hasAIFinished = false;
			// With four players, turn 2 is the human's partner and plays with the player melds;
			// turns 1 and 3 play for the rivals.
			if (prefNumPlayers == 4) {
				if (turn == 2) {	// In a game of four players, the 3rd player is the human player's partner
					smartAds.registerEventAndTryToShow();
					
					isRivalTurn = false;
					int next = turn; next = nextTurn(next);
					AIManager.playerNumBlackThrees = (playerRedThrees == null) ? 0 : playerRedThrees.meld.numCards;
					AIManager.rivalNumBlackThrees = (rivalRedThrees == null) ? 0 : rivalRedThrees.meld.numCards;
					// Zero once the team has already met its opening minimum, so later melds need
					// no points.
					AIManager.minPointsToMeld = (playerMeldedPoints < minPointsPlayer) ? minPointsPlayer : 0;
					AIManager.start(players[turn].getCards(), playerMelds.melds, rivalMelds.melds, canGoOut, players[0].getNumCards(), players[next].getNumCards(), isDiscardFrozen);
				} else {
					isRivalTurn = true;
					int next = turn; next = nextTurn(next);
					int partner = next; partner = nextTurn(partner);
					AIManager.playerNumBlackThrees = (rivalRedThrees == null) ? 0 : rivalRedThrees.meld.numCards;
					AIManager.rivalNumBlackThrees = (playerRedThrees == null) ? 0 : playerRedThrees.meld.numCards;
					AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival) ? minPointsRival : 0;
					AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, canGoOut, players[partner].getNumCards(), players[next].getNumCards(), isDiscardFrozen);
				}
			} else {
				smartAds.registerEventAndTryToShow();
				
				isRivalTurn = true;
				AIManager.playerNumBlackThrees = (rivalRedThrees == null) ? 0 : rivalRedThrees.meld.numCards;
				AIManager.rivalNumBlackThrees = (playerRedThrees == null) ? 0 : playerRedThrees.meld.numCards;
				AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival) ? minPointsRival : 0;
				// With two players there is no partner, so the partner card count is passed as 0.
				AIManager.start(players[turn].getCards(), rivalMelds.melds, playerMelds.melds, canGoOut, 0, players[0].getNumCards(), isDiscardFrozen);
			}
		}
	}
	
	public void endTurn() {
		humanPlayerHand.compress();
		discardPile.showFrame(false);
		
		if (turn == 0) { 	// HUMAN PLAYER
			enableTouchDiscardPile(false);
			enableTouchMelds(false);
			enableTouchPlayerCards(false);
			enableTouchStock(false);
		}
		
		// This must run before nextTurn(), because hasMelded is indexed by the player whose turn
		// is ending.
		hasMelded[turn] = hasMelded[turn] || hasPlayerMeldedInThisTurn;
		
		if (isLastTurn == true) {
			endRound();
		} else {
			updateMeldedPoints(); // Update the points
			
			players[turn].highlightBackground(false);
			
			nextTurn();			
			
			// Check if the player can go out NOW
			checkCanGoOut();
			
			checkDiscardFrozen();
			
			// Begin the new turn for the next player
			hasPlayerMeldedInThisTurn = false;
			isGoingOut = false;
			hasMeldedOnPartnerMeld = false;
			
			mustBuy = true;
			
			// Saved after the per-turn flags are reset, so a restored game resumes at the start of
			// the new turn.
			saveGame();

			startTurn();
		}
	}
	
	public void initDiscardPile() {
		boolean okToGo = false;
		// Draws until the top card is neither a red three nor rank 6 or -1; every drawn card stays
		// in the pile under the new top.
		while (!okToGo) {
			okToGo = true;
			CardsAnimation.updateStockSprites();
			Card card = deck.removeTop();
			discardPile.add(card);
			if (card.rank == 7) { // Three
				if (card.suit == 2 || card.suit == 4) { // Red three: draw another card
					okToGo = false;
					continue;
				}
			} else if (card.rank == 6 || card.rank == -1) { // These ranks can't start the pile either
				okToGo = false;
				continue;
			}
			// Any other card starts the pile
		}
		discardPile.update();
		// The human hand is flipped only after the pile animation ends, and the initial red threes
		// are melded after that.
		CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack() {
			public void onAnimationEnd() {
				CardsAnimation.flipHandCards(players[0], new IAnimationCallBack() {
					public void onAnimationEnd() {
						for (int i = 0 ; i < 4 ; i++) players[i].showBackground(true);
						deckNumCards.setText("" + deck.numCards);
						deckNumCards.setVisible(true);
						meldInitialRedThrees();
					}
				});
			}
		});
	}
	
	public void meldInitialRedThrees() {
		int savedTurn = turn;
		while (true) {
			boolean foundThree = false;
			Deck cards = players[turn].getCards();
			cards.startLoop();
			while (cards.next()) {
				// Red threes (rank 7, suit 2 or 4) go straight to the team's red-three meld and
				// are replaced from the stock; the break restarts the scan because the hand was
				// just changed.
				if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4)) { // Red three
					foundThree = true;
					if (turn == 0) { // Player
						if (playerRedThrees == null) {
							playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card), 0);
						} else {
							playerMelds.addToMeld(playerRedThrees, cards.card);
						}
						
					} else { // Rival / teammate
						if (prefNumPlayers == 2) {
							if (rivalRedThrees == null) {
								rivalRedThrees = rivalMelds.createNewMeld(new Deck(cards.card), 0);
							} else {
								rivalMelds.addToMeld(rivalRedThrees, cards.card);
							}
						} else {
							if (turn == 2) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card), 0);
								} else {
									playerMelds.addToMeld(playerRedThrees, cards.card);
								}
							} else {
								if (rivalRedThrees == null) {
									rivalRedThrees = rivalMelds.createNewMeld(new Deck(cards.card), 0);
								} else {
									rivalMelds.addToMeld(rivalRedThrees, cards.card);
								}
							}
						}
					}
					
					// Replace the melded three with a card from the stock and check the same hand again
					players[turn].remove(cards.card);
					CardsAnimation.updateStockSprites();
					players[turn].add(deck.removeTop());
					break;
				}
			}
			if (!foundThree) {
				// Move forward the turn
				players[turn].update();
				CardsAnimation.animate(players[turn], true, null);
				nextTurn();
				// The loop stops only after a full circle with no red three found, so a
				// replacement card that is itself a red three is melded on the next pass.
				if (turn == savedTurn) {
					playerMelds.update();
					CardsAnimation.animate(playerMelds, true, null);
					rivalMelds.update();
					CardsAnimation.animate(rivalMelds, true, null);
					
					// Pads the count to two digits, e.g. 9 shows as "09".
					if (deck.numCards < 10) {
						deckNumCards.setText("0" + deck.numCards);
					} else {
						deckNumCards.setText("" + deck.numCards);
					}
					// The first turn starts only after one card-move duration, so the meld
					// animations finish first; the handler unregisters itself so it fires once.
					TimerHandler delay = new TimerHandler(AnimationSpeed.cardMove, new ITimerCallback() {
						public void onTimePassed(final TimerHandler pTimerHandler) {
							mScene.unregisterUpdateHandler(pTimerHandler);
							mustBuy = true;
							checkCanGoOut();
							checkDiscardFrozen();
							updateMeldedPoints();
							playerMeldPointsText.setVisible(prefShowMeldPoints);
							rivalMeldPointsText.setVisible(prefShowMeldPoints);
							playerMelds.showFrame(prefShowMeldArea);
							rivalMelds.showFrame(prefShowMeldArea);
							for (int i = 0 ; i < 4 ; i++) players[i].showBackground(true);
							hasGameStarted = true;
							saveGame();
							startTurn();
							
						}
					});
					mScene.registerUpdateHandler(delay);
					break;
				}
			}
		}
	}
	
	public boolean checkCanGoOut() {
		try {
			// A minimum of 0 lets any team go out without a canasta.
			if (prefMinCanastraToGoOut == 0) {
				canGoOut = true;
			} else {
				if (turn == 0) { // Human player: must check the melds by rank
					int numCanastra = 0;
					// Counts the rank slots holding 7 or more cards, e.g. one 7-card meld meets a
					// minimum of 1.
					for (int i = 0 ; i < 13 ; i++) {
						if (playerMeldsByRank[i] != null) {
							if (playerMeldsByRank[i].meld.cards.numCards >= 7)
								numCanastra++;
							
						}
					}
					if (numCanastra >= prefMinCanastraToGoOut)
						canGoOut = true;
					else
						canGoOut = false;
				} else {
					MeldSprite[] teamMeldsbyRank;
					if (prefNumPlayers == 4) {
						if (turn == 2) {
							teamMeldsbyRank = playerMeldsByRank;
						} else {
							teamMeldsbyRank = rivalMeldsByRank;
						}
					} else {
						teamMeldsbyRank = rivalMeldsByRank;
					}
					
					// AI Players: must retrieve their team's melds by rank
					int numCanastra = 0;
					for (int i = 0 ; i < 13 ; i++) {
						if (teamMeldsbyRank[i] != null) {
							if (teamMeldsbyRank[i].meld.cards.numCards >= 7)
								numCanastra++;
						}
					}
					if (numCanastra >= prefMinCanastraToGoOut)
						canGoOut = true;
					else
						canGoOut = false;
				}
			}
		} catch (Exception ex) {
			canGoOut = false;
		}
		return canGoOut;
	}
	
	public void undoAll() {
		// Checking the count first avoids the toast that undoLast shows when nothing is left.
		while (savedActions.numActions > 0)
			undoLast();
	}
	
	public void undoLast() {
		
		if (savedActions.numActions == 0) {
			showToast(getResources().getString(R.string.hint_cant_undo));
		} else {
			AIAction action = savedActions.actions[savedActions.numActions-1];
			// Take the cards back from the melds
			if (action.dest == null) {
				// A null destination means this action created the meld, so the whole meld and its
				// rank slot are removed.
				playerMelds.removeMeld(action.createdMeld);
				for (int i = 0 ; i < 13 ; i++) {
					if (playerMeldsByRank[i] == action.createdMeld) {
						playerMeldsByRank[i] = null;
						break;
					}
				}
			} else {
				action.dest.meld.remove(action.cards);
			}
			
			players[0].add(action.cards);
			CardSpriteManager.setScale(action.cards, 1.0f);
			
			// If there's a discard involved, return the discard
			// Cards of the discard saved at the start of the turn that are now in the hand go back to the pile
			if (action.hasDiscardUsed == 2) {
				Deck playerCards = players[0].getCards();
				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (savedDiscard.card != savedDiscard.last()) {
						if (playerCards.indexOf(savedDiscard.card) >= 0) {
							players[0].remove(savedDiscard.card);
							discardPile.add(savedDiscard.card);
						}
						// Red threes of the saved discard leave the player's red-three meld
						if (savedDiscard.card.rank == 7 && (savedDiscard.card.suit == 2 || savedDiscard.card.suit == 4)) {
							if (playerRedThrees != null) {
								playerRedThrees.meld.remove(savedDiscard.card);
								discardPile.add(savedDiscard.card);
								if (playerRedThrees.meld.numCards == 0) {
									playerMelds.removeMeld(playerRedThrees);
									playerRedThrees = null;
								}
							}
						}
					}
				}
			} else if (action.hasDiscardUsed == 1) {
				Deck playerCards = players[0].getCards();
				savedDiscard.startLoop();
				while (savedDiscard.next()) {
					if (playerCards.indexOf(savedDiscard.card) >= 0) {
						players[0].remove(savedDiscard.card);
						discardPile.add(savedDiscard.card);
					}
					// Red threes of the saved discard leave the player's red-three meld
					if (savedDiscard.card.rank == 7 && (savedDiscard.card.suit == 2 || savedDiscard.card.suit == 4)) {
						if (playerRedThrees != null) {
							playerRedThrees.meld.remove(savedDiscard.card);
							discardPile.add(savedDiscard.card);
							if (playerRedThrees.meld.numCards == 0) {
								playerMelds.removeMeld(playerRedThrees);
								playerRedThrees = null;
							}
						}
					}
				}
				
				// The player has to draw again
				remainingDiscard = false;
				mustBuy = true;
				enableTouchDiscardPile(true);
				enableTouchMelds(false);
				enableTouchPlayerCards(false);
				enableTouchStock(true);
			}
			
			players[0].deselectAll();
			savedActions.remove(action);
			
			// Update the player total melded points
			updateMeldedPoints();
			// Check if the user has any melds now
			checkPlayerHasMelds();
			// Check if the user has any melds for this turn 
			hasPlayerMeldedInThisTurn = false;
			// After the undo, the flag stays true only if this turn still has recorded actions.
			for (int i = 0 ; i < savedActions.numActions ; i++) {
				AIAction action2 = savedActions.actions[i];
				hasPlayerMeldedInThisTurn = true;
			}
			isGoingOut = false;
			
			discardPile.update();
			CardsAnimation.animate(discardPile, true, true, null);
			playerMelds.update();
			CardsAnimation.animate(playerMelds, false, null);
			
			players[0].update();
			CardsAnimation.animate(players[0], true, null);
		}
		
	}
	
	// Sets how the current team goes out (2 when it had not melded before) and makes this the last turn
	public void handleEndCards() {
		// Going out scores 2 only when the team had not melded before this turn and, with four
		// players, added nothing to a meld made before this turn; otherwise it scores 1. The other
		// team always gets 0.
		if (!hasMelded[turn]) {
			if (prefNumPlayers == 4) {
				// Melds created in this turn
				ArrayList<MeldSprite> list = new ArrayList<MeldSprite>();
				int i;
				for (i = 0 ; i < savedActions.numActions ; i++) {
					AIAction action = savedActions.actions[i];
					if (action.dest == null)
						list.add(action.createdMeld);
				}
				// Cards added to a meld not created in this turn
				hasMeldedOnPartnerMeld = false;
				for (i = 0 ; i < savedActions.numActions ; i++) {
					AIAction action = savedActions.actions[i];
					// A destination missing from this turn's created melds is a meld the team
					// already had.
					if (action.dest != null && list.indexOf(action.dest) < 0) {
						hasMeldedOnPartnerMeld = true;
						break;
					}
				}
				if (hasMeldedOnPartnerMeld) {
					if (isRivalTurn) {
						rivalGoneOut = 1;
						playerGoneOut = 0;
					} else {
						rivalGoneOut = 0;
						playerGoneOut = 1;
					}
				} else if (isRivalTurn) {
					rivalGoneOut = 2;
					playerGoneOut = 0;
				} else {
					rivalGoneOut = 0;
					playerGoneOut = 2;
				}
			} else if (isRivalTurn) {
				rivalGoneOut = 2;
				playerGoneOut = 0;
			} else {
				rivalGoneOut = 0;
				playerGoneOut = 2;
			}
		} else if (isRivalTurn) {
			rivalGoneOut = 1;
			playerGoneOut = 0;
		} else {
			rivalGoneOut = 0;
			playerGoneOut = 1;
		}
		isLastTurn = true;
	}
	
	private void logGameOver(String outcome) {
		String difficulty;
		int difficultyId;
		if (PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			difficulty = "easy";
			difficultyId = 1;
		} else if (PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			difficulty = "normal";
			difficultyId = 2;
		} else {
			difficulty = "hard";
			difficultyId = 3;
		}
		
		String players;
		if (PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			players = "2";
		} else {
			players = "4";
		}
		
		long time = matchTimer.stop();
		GameEvent evt = new GameEvent("", GameEvent.GameMode.SINGLEPLAYER, difficulty, difficultyId, "", players, outcome, String.valueOf(time));
		ANTracker.getInstance().logEvent(evt);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		// Clears the stored match time so the next match starts its own timer.
		editor.remove(TimeTracker.MATCH_TIMER_KEY);
		editor.apply();
	}
	
	public void endRound() {
		// Stats are recorded only the first time a round finishes; a restored finished round only
		// recalculates points.
		if (savedGameState.hasRoundFinished == false) {
			calculatePoints();
		
			Stats.endHand(getApplicationContext(), pointsPlayerRound > pointsRivalRound, this.prefNumPlayers, AIManager.type,
					this.playerGoneOut > 0, this.rivalGoneOut > 0, pointsPlayerRound);
			// The player is checked first, so when both teams reach the target it counts as a
			// victory. A target of 0 never ends the game.
			if (pointsPlayerGame >= this.prefTotalPoints && prefTotalPoints > 0) {
				logGameOver("victory");
				Stats.endGame(getApplicationContext(), true, this.prefNumPlayers, AIManager.type, pointsPlayerGame);
			} else if (pointsRivalGame >= this.prefTotalPoints && prefTotalPoints > 0) {
				logGameOver("defeat");
				Stats.endGame(getApplicationContext(), false, this.prefNumPlayers, AIManager.type, pointsPlayerGame);
			}
		} else {
			calculatePoints();
		}

		isLastTurn = true;
		saveGame();
		
		deckNumCards.setVisible(false);
		
		// Keep the points of each round
		pointsPlayerPerRound.add(pointsPlayerRound);
		pointsRivalPerRound.add(pointsRivalRound);

		// The timer callback in meldInitialRedThrees can reach here through startTurn(), so the
		// activity is started on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					BannerActivity.bannerType = Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND;
					startActivity(new Intent(Canasta.this, BannerActivity.class));
			}
		});
		
		showDialogOnUi(2);
	
	}
	
}
