package com.galrelio.canasta;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.util.TimeTracker;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.animation.IAnimationCallBack;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import com.riva.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity {

	// Shuffle and stock positions
	public static float SHUFFLE_X, SHUFFLE_Y, SHUFFLE_R;
	public static float STOCK_X, STOCK_Y, STOCK_R;
	
	// Animations
	private IAnimationCallBack continueAnimation = null;	
	private IAnimationCallBack repeatAnimation = null;
	
	// Number of rounds
	private int roundNum = 0;

	// TimeTrackers
	private TimeTracker matchTimer = new TimeTracker();

	// Deck Stuff
	private Deck deck;
	private boolean isDealing;
	private boolean hasGameStarted = false;
	private boolean mustBuy = false;
	private int firstPlayer = -1;		// first player of the current round
	
	// Discard !!
	private MeldSprite discardPile;
	private boolean remainingDiscard = false;
		
	// Players Hand
	private IPlayerHand []players = new IPlayerHand[4];
	private int turn;
	private int turnInc;	// turn increment
	private boolean isRivalTurn;
	private boolean isLastTurn;
	private boolean hasAIFinished;
	private boolean canGoOut;
	private int playerGoneOut;
	private int rivalGoneOut;
	
	// Melds
	private MeldsOnTable playerMelds;
	private MeldsOnTable rivalMelds;
	private MeldSprite[] playerMeldsByRank;
	private MeldSprite[] rivalMeldsByRank;
	private MeldSprite playerRedThrees = null;
	private MeldSprite rivalRedThrees = null;
	private boolean[] hasMelded;
	private boolean hasPlayerMeldedInThisTurn;
	private boolean playerHasMelds = false;
	private boolean rivalHasMelds = false;
		
	// Points
	private ArrayList <Integer> pointsPlayerPerRound = new ArrayList <Integer> ();
	private ArrayList <Integer> pointsRivalPerRound = new ArrayList <Integer> ();
	private int minPointsPlayer = 0;
	private int minPointsRival = 0;
	private int playerMeldedPoints = 0;
	private int rivalMeldedPoints = 0;
		
	// Text
	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText, rivalMeldPointsText;
	
	// TimerHandler to control the delay of the AI processing to choose a card to play
	private TimerHandler AITimer;
		
	private SavedGame savedGameState = new SavedGame();
	
	private int prefNumHandCards = 11, prefNumPlayers = 4;
	private int prefDirection = 1, prefTotalPoints = 5000;
	private int prefMinCanastraToGoOut = 1, prefDrawNumFromStock = 1;
	private boolean prefIsDiscardInitalFrozen = true, prefCanAddTopCardToCompleteCanasta = true;
	
    public void AICreateNewMeld() {
    	// Changes to cards and sprites run on the engine update thread, not on the caller's
    	// thread.
    	mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldsOnTable usedMelds;
				MeldSprite[] usedMeldsByRank;
				MeldSprite usedRedThrees;
				boolean isPlayerInvolved = false;
				// With four players seat 2 plays for the player's team and uses its melds.
				// Otherwise the AI is always the rival team.
				if (prefNumPlayers == 4) {
					if (turn == 2) {
						usedMelds = playerMelds;
						usedMeldsByRank = playerMeldsByRank;
						usedRedThrees = playerRedThrees;
						isPlayerInvolved = true;
					} else {
						usedMelds = rivalMelds;
						usedMeldsByRank = rivalMeldsByRank;
						usedRedThrees = rivalRedThrees;
					}
				} else {
					usedMelds = rivalMelds;
					usedMeldsByRank = rivalMeldsByRank;
					usedRedThrees = rivalRedThrees;
				}
				int mainRank = getMainRank(AIManager.deck);
				// Ranks start at 6 for a two, so rank minus 6 is the slot for that rank: a three
				// (7) uses slot 1 and an ace (18) uses slot 12. A joker (-1) or unknown rank (0)
				// gives a negative index.
				if (usedMeldsByRank[mainRank - 6] != null) {
					if (usedMelds.addToMeld(usedMeldsByRank[mainRank - 6], AIManager.deck)) {
						updateMeldedPoints();
						boolean canDiscard;
						if ((turn == 0) || (prefNumPlayers == 4 && turn == 2)) {
							if (playerMeldedPoints >= minPointsPlayer)
								canDiscard = true;
							else
								canDiscard = false;
						} else {
							if (rivalMeldedPoints >= minPointsRival)
								canDiscard = true;
							else
								canDiscard = false;
						}
						// The pile is taken only once the team's melded points reach its minimum.
						// remainingDiscard is cleared first, so the pile is handed over only once.
						if (canDiscard && remainingDiscard) {
							remainingDiscard = false;
							players[turn].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck playerDeck = players[turn].getCards();
							playerDeck.startLoop();
							while (playerDeck.next()) {
								// Red threes go straight to the team's table
								if (playerDeck.card.rank == 7 && 
									(playerDeck.card.suit == 2 || 
									 playerDeck.card.suit == 4)) {
									if (usedRedThrees == null) {
										usedRedThrees = usedMelds.createNewMeld(new Deck(playerDeck.card));
										// The new red-three meld is stored in the field chosen by
										// isRivalTurn, not by turn. The two must agree, or the
										// meld ends up under the wrong team.
										if (isRivalTurn)
											rivalRedThrees = usedRedThrees;
										else
											playerRedThrees = usedRedThrees;
									} else{
										usedMelds.addToMeld(usedRedThrees, playerDeck.card);
									}
									players[turn].remove(playerDeck.card);
								}
							}
							// Makes the AI start its process again with the enlarged hand. The
							// minimum is now zero because the team has already met it.
							AIManager.mustStartProcess = true;
							AIManager.minPointsToMeld = 0;
						}
						
						// The AI's cards leave the hand only after the meld succeeds. On failure
						// the hand stays unchanged.
						players[turn].remove(AIManager.deck);
						players[turn].update();
						CardsAnimation.animate(players[turn], true, null);
						// The timer is reset on success and on failure, so the AI keeps getting
						// its next tick either way.
						AITimer.reset();
						usedMelds.update();
						CardsAnimation.animate(usedMelds, true, null);
						checkCanGoOut();
						AIManager.canUseAllCards = canGoOut;
						hasPlayerMeldedInThisTurn = true;
					} else { // If the addToMeld function didn't succeed
						AITimer.reset();
					}
				} else { // If there isn't yet a meld created for main rank
					MeldSprite newMeld = usedMelds.createNewMeld(AIManager.deck);
					if (newMeld != null) {
						updateMeldedPoints();
						boolean canDiscard;
						if ((turn == 0) || (prefNumPlayers == 4 && turn == 2)) {
							if (playerMeldedPoints >= minPointsPlayer)
								canDiscard = true;
							else
								canDiscard = false;
						} else {
							if (rivalMeldedPoints >= minPointsRival)
								canDiscard = true;
							else
								canDiscard = false;
						}
						if (canDiscard && remainingDiscard) {
							remainingDiscard = false;
							players[turn].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck playerDeck = players[turn].getCards();
							playerDeck.startLoop();
							while (playerDeck.next()) {
								// Red threes go straight to the team's table
								if (playerDeck.card.rank == 7 && 
									(playerDeck.card.suit == 2 || 
									 playerDeck.card.suit == 4)) {
									if (usedRedThrees == null) {
										usedRedThrees = usedMelds.createNewMeld(new Deck(playerDeck.card));
										if (isRivalTurn)
											rivalRedThrees = usedRedThrees;
										else
											playerRedThrees = usedRedThrees;
									} else{
										usedMelds.addToMeld(usedRedThrees, playerDeck.card);
									}
									players[turn].remove(playerDeck.card);
								}
							}
							AIManager.mustStartProcess = true;
							AIManager.minPointsToMeld = 0;
						}
						
						players[turn].remove(AIManager.deck);
						players[turn].update();
						CardsAnimation.animate(players[turn], true, null);
						AITimer.reset();
						usedMelds.update();
						CardsAnimation.animate(usedMelds, true, null);
						if (isPlayerInvolved)
							playerHasMelds = true;
						else
							rivalHasMelds = true;
						usedMeldsByRank[mainRank - 6] = newMeld;
						checkCanGoOut();
						AIManager.canUseAllCards = canGoOut;
						hasPlayerMeldedInThisTurn = true;
					} else { // If the createNewMeld function didn't succeed
						AITimer.reset();
					}
				}
			}
    	});
	}
	
    /**
     * Adds the AI's chosen cards to the meld the AI picked, under the same rules for taking the
     * discard pile as AICreateNewMeld.
     */
    public void AIAddCardToMeld() {
    	mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				MeldsOnTable usedMelds;
				MeldSprite usedRedThrees;
				if (prefNumPlayers == 4) {
					if (turn == 2) {
						usedMelds = playerMelds;
						usedRedThrees = playerRedThrees;
					} else {
						usedMelds = rivalMelds;
						usedRedThrees = rivalRedThrees;
					}
				} else {
					usedMelds = rivalMelds;
					usedRedThrees = rivalRedThrees;
				}
				if (usedMelds.addToMeld(AIManager.meld, AIManager.deck)) {
					updateMeldedPoints();
					boolean canDiscard;
					if ((turn == 0) || (prefNumPlayers == 4 && turn == 2)) {
						if (playerMeldedPoints >= minPointsPlayer)
							canDiscard = true;
						else
							canDiscard = false;
					} else {
						if (rivalMeldedPoints >= minPointsRival)
							canDiscard = true;
						else
							canDiscard = false;
					}
					if (canDiscard && remainingDiscard) {
						remainingDiscard = false;
						players[turn].add(discardPile.meld.removeAll());
						discardPile.update();
						discardPile.showFrame(true);
						Deck playerDeck = players[turn].getCards();
						playerDeck.startLoop();
						while (playerDeck.next()) {
							// Red threes go straight to the team's table
							if (playerDeck.card.rank == 7 && 
								(playerDeck.card.suit == 2 || 
								 playerDeck.card.suit == 4)) {
								if (usedRedThrees == null) {
									usedRedThrees = usedMelds.createNewMeld(new Deck(playerDeck.card));
									if (isRivalTurn)
										rivalRedThrees = usedRedThrees;
									else
										playerRedThrees = usedRedThrees;
								} else{
									usedMelds.addToMeld(usedRedThrees, playerDeck.card);
								}
								players[turn].remove(playerDeck.card);
							}
						}
						AIManager.mustStartProcess = true;
						AIManager.minPointsToMeld = 0;
					}

					players[turn].remove(AIManager.deck);
					players[turn].update();
					CardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					usedMelds.update();
					CardsAnimation.animate(usedMelds, true, null);
					checkCanGoOut();
					AIManager.canUseAllCards = canGoOut;
					hasPlayerMeldedInThisTurn = true;
				} else { // If the addToMeld function didn't succeed
					AITimer.reset();
				}
			}
    	});
	}
    
    /**
     * Moves the AI's chosen card from its hand onto the discard pile.
     */
    public void AIDiscard() {
    	mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				players[turn].remove(AIManager.card);
				players[turn].update();
				discardPile.meld.add(AIManager.card);
				discardPile.update();
				CardsAnimation.animate(discardPile, true, false, null);
				CardsAnimation.animate(players[turn].getCards(), true, null);
				// Set before the timer reset, so the next tick sees that this AI turn is over.
				hasAIFinished = true;
				AITimer.reset();
			}
    	});
	}
    
    
	// Dealing cards to all players
	public void dealCards() {
		repeatAnimation = new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				// Deals one hand to the current seat and removes those cards from the deck only
				// after the animation ends. It then moves to the next seat until the turn comes
				// back to firstPlayer. turn must equal a valid firstPlayer (0..3) at the start, or
				// the loop never ends. Example: 11 cards for each of 4 seats removes 44 cards.
				CardsAnimation.dealToPlayer(players[turn], prefNumHandCards, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						// Remove delivered cards from the deck
						deck.removeTopDeck(prefNumHandCards);
						
						// if all player have received their cards
						nextTurn();
						if (turn == firstPlayer)
							continueAnimation.onAnimationEnd();
						else
							repeatAnimation.onAnimationEnd();
					}
				});
			}
		};
		
		// Runs once every hand is dealt: it moves the stock, flips its top card, and only then
		// ends dealing and sets up the discard pile.
		continueAnimation = new IAnimationCallBack() {
			@Override
			public void onAnimationEnd() {
				CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, new IAnimationCallBack() {
					@Override
					public void onAnimationEnd() {
						CardsAnimation.flipStockCard(new IAnimationCallBack() {
							@Override
							public void onAnimationEnd() {
								isDealing = false;
								initDiscardPile();
							}
						});
					}
				});
			}
		};
		// Stays true from the shuffle until the stock card is flipped.
		isDealing = true;
		deckNumCards.setVisible(false);
		playerMeldPointsText.setVisible(false);
		rivalMeldPointsText.setVisible(false);
		playerMelds.showFrame(false);
		rivalMelds.showFrame(false);
		hasGameStarted = false;
		for (int i = 0; i < 4; i++)
			players[i].showBackground(false);
		
		// Both callbacks are already assigned before the shuffle starts the chain.
		CardSpriteManager.resetLowLevel();
		CardsAnimation.shuffleAll(SHUFFLE_X, SHUFFLE_Y, SHUFFLE_R, repeatAnimation);
	}
	
	private void saveGame() {
		//discard
		savedGameState.discardPile = discardPile.meld.cards.toString();
		savedGameState.firstPlayer = firstPlayer;
		savedGameState.hasMelded = hasMelded;
		savedGameState.roundNum = roundNum;
		// The round-finished flag is saved from isLastTurn.
		savedGameState.hasRoundFinished = isLastTurn;
		savedGameState.playerGoneOut = playerGoneOut;
		savedGameState.rivalGoneOut = rivalGoneOut;
		savedGameState.mustBuy = mustBuy;
		savedGameState.stock = deck.toString();
		savedGameState.turn = turn;
		// Pass the preferences to the saved game
		savedGameState.prefNumHandCards = prefNumHandCards;
		savedGameState.prefNumPlayers = prefNumPlayers;
		savedGameState.prefDirection = prefDirection;
		savedGameState.prefTotalPoints = prefTotalPoints;
		savedGameState.prefMinCanastraToGoOut = prefMinCanastraToGoOut;
		savedGameState.prefDrawNumFromStock = prefDrawNumFromStock;
		savedGameState.prefIsDiscardInitalFrozen = prefIsDiscardInitalFrozen;
		savedGameState.prefCanAddTopCardToCompleteCanasta = prefCanAddTopCardToCompleteCanasta;
		savedGameState.aiType = AIManager.type;
		// Player melds
		savedGameState.playerMelds = new String[playerMelds.melds.size()];
		for (int i = 0; i < playerMelds.melds.size(); i++)
			savedGameState.playerMelds[i] = playerMelds.melds.get(i).meld.cards.toString();
		// Rival melds
		savedGameState.rivalMelds = new String[rivalMelds.melds.size()];
		for (int i = 0; i < rivalMelds.melds.size(); i++)
			savedGameState.rivalMelds[i] = rivalMelds.melds.get(i).meld.cards.toString();
		// Every one of the 4 seats is saved, whatever the number of players.
		savedGameState.playersCards = new String[4];
		for (int i = 0; i < 4; i++)
			savedGameState.playersCards[i] = players[i].getCards().toString();
		savedGameState.pointsPlayerPerRound = new int[pointsPlayerPerRound.size()];
		for (int i = 0; i < pointsPlayerPerRound.size(); i++)
			savedGameState.pointsPlayerPerRound[i] = pointsPlayerPerRound.get(i);
		savedGameState.pointsRivalPerRound = new int[pointsRivalPerRound.size()];
		for (int i = 0; i < pointsRivalPerRound.size(); i++)
			savedGameState.pointsRivalPerRound[i] = pointsRivalPerRound.get(i);
		SaveGameManager.saveGame(getApplicationContext(), savedGameState);
		
	    // The match time is stored apart from the saved game, in the default shared preferences.
	    // apply() writes it in the background.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editor = prefs.edit();
	    // Save match timer
	    long matchTime = matchTimer.getElapsedTime();
	    editor.putLong(TimeTracker.MATCH_TIMER_KEY, matchTime);
	    editor.apply();
	}
	
	/**
	 * Maps the first character of a card string to a rank code. '2' to 'K' give 6 to 17, 'A' gives
	 * 18 and '_' gives -1. An empty string or any other character gives 0.
	 */
	public int decodeRank(String card) {
		int n = 0;
		if (card.length() > 0) switch (card.charAt(0)) {
			case 'A': n = 18; break;
			case '2': n = 6; break;
			case '3': n = 7; break;
			case '4': n = 8; break;
			case '5': n = 9; break;
			case '6': n = 10; break;
			case '7': n = 11; break;
			case '8': n = 12; break;
			case '9': n = 13; break;
			case '1': n = 14; break;	// "10" starts with '1'
			case 'J': n = 15; break;
			case 'Q': n = 16; break;
			case 'K': n = 17; break;
			case '_': n = -1; break;	// joker
		}
		return n;
	}
	
	/**
	 * Reads the suit character that follows the rank. For a ten, the rank is two characters long,
	 * so "10E" reads 'E' at index 2 and gives suit 3. A joker gives -1. A string too short, or an
	 * unknown character, gives 0.
	 */
	public int decodeSuit(int rank, String card) {
		int n = -1;
		if (rank != -1) {
			char c;
			// The ten uses two characters for its rank
			if (rank == 14) {
				if (card.length() < 3)
					return 0;
				c = card.charAt(2);
			} else {
				if (card.length() < 2)
					return 0;
				c = card.charAt(1);
			}
			switch (c) {
				case 'E': n = 3; break;
				case 'O': n = 2; break;
				case 'P': n = 1; break;
				case 'C': n = 4; break;
				default: n = 0; break;
			}
		}
		return n;
	}
	
    /**
     * Returns the seat after nt in play order. turnInc may be negative, so one +4 covers a step
     * below zero and %4 covers a step past 3; with turnInc of -1, seat 0 goes to 3, and with +1,
     * seat 3 goes to 0. A step below -4 would still come out negative.
     */
    private int nextTurn(int nt) {
    	int outTurn = nt + turnInc;
		if (outTurn < 0) outTurn += 4; else outTurn %= 4;
		return outTurn;
	}
	private void nextTurn() {
		turn = nextTurn(turn);
	}

}
