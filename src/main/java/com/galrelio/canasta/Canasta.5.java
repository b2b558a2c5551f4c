package com.galrelio.canasta;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.bi.mobile_tracker.ANTracker;
import com.galrelio.bi.mobile_tracker.events.GameEvent;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.util.TimeTracker;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.AnimationSpeed;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.MeldHighlight;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import com.riva.library.cards.savegame.SaveGameManager;

import java.util.ArrayList;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity {

	// Cards
	public static float STOCK_X, STOCK_Y, STOCK_R;

	private Scene mScene;

	// game data

	private int roundNum = 0;
	private boolean hasGameStarted = false;

	private Deck deckOriginal;
	private Deck deck;

	private IPlayerHand[] players = new IPlayerHand[4];

	// melds
	private boolean canGoOut;
	private MeldsOnTable rivalMelds;
	private MeldSprite[] rivalMeldsByRank;
	private MeldsOnTable playerMelds;
	private MeldSprite[] playerMeldsByRank;
	private int minPointsPlayer;
	private int minPointsRival;
	private int playerMeldedPoints;
	private int rivalMeldedPoints;
	private boolean playerHasMelds;
	private boolean rivalHasMelds;
	private boolean isDiscardFrozen;
	private MeldSprite playerRedThrees;
	private MeldSprite rivalRedThrees;

	private boolean hasMeldedOnPartnerMeld;
	private boolean[] hasMelded;
	private boolean isRivalTurn;

	// discard pile
	private MeldSprite discardPile;

	private int turn;
	private int turnInc;

	private boolean mustBuy;
	private boolean isLastTurn;
	private boolean isGoingOut;
	private int playerGoneOut;
	private int rivalGoneOut;
	private boolean hasPlayerMeldedInThisTurn;

	private int firstPlayer = -1;

	// texts
	private ChangeableText deckNumCards;
	private ChangeableText playerMeldPointsText;
	private ChangeableText rivalMeldPointsText;

	// ai
	private boolean hasAIFinished;
	private AIActionList savedActions;

	// saved game
	private SavedGame savedGameState = new SavedGame();
	private Deck savedDiscard;

	// score
	private int pointsPlayerRound = 0;
	private int pointsRivalRound = 0;
	private int pointsPlayerGame = 0;
	private int pointsRivalGame = 0;
	private ArrayList<Integer> pointsPlayerPerRound = new ArrayList<Integer>();
	private ArrayList<Integer> pointsRivalPerRound = new ArrayList<Integer>();

	// preferences - general
	private boolean prefShowStartupTip = true;
	private boolean prefShowMeldArea = true;
	private boolean prefShowMeldPoints = true;

	// preferences - rules
	private int prefNumHandCards = 11;
	private int prefNumPlayers = 4;
	private int prefDirection = 1;
	private int prefTotalPoints = 5000;
	private int prefMinCanastraToGoOut = 1;
	private int prefDrawNumFromStock = 1;
	private boolean prefIsDiscardInitalFrozen = true;
	private boolean prefCanAddTopCardToCompleteCanasta = true;

	private TimeTracker matchTimer = new TimeTracker();

	public void initGame() {

		AnalyticsManager.INSTANCE.sendView("Canasta");

		// A null result means there is no saved game, so a fresh game starts. Otherwise the whole
		// table is rebuilt from the save.
		savedGameState = (SavedGame) SaveGameManager
				.getSavedGame(getApplicationContext());

		if (savedGameState == null) {

			// The startup tip is shown only for a fresh game before any round has been played.
			if (prefShowStartupTip && roundNum == 0)
				showDialogOnUi(6);

			savedGameState = new SavedGame();

			newGame();
		} else {

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this
							.getApplicationContext());

			long progress = sharedPreferences.getLong(TimeTracker.MATCH_TIMER_KEY, 0);
			matchTimer.start(progress);

			// The deck is refilled with every card, then each saved card is found by rank and suit
			// and removed. Loading order (discard, hands, melds, stock) therefore never places one
			// card twice. A saved entry with no match is skipped silently.
			deck.copyFrom(deckOriginal);
			playerMeldsByRank = new MeldSprite[13];
			rivalMeldsByRank = new MeldSprite[13];
			String[] cards;

			turn = savedGameState.turn;
			roundNum = savedGameState.roundNum;
			mustBuy = savedGameState.mustBuy;
			firstPlayer = savedGameState.firstPlayer;
			hasMelded = savedGameState.hasMelded;
			playerGoneOut = savedGameState.playerGoneOut;
			rivalGoneOut = savedGameState.rivalGoneOut;

			// preferences - rules
			prefNumHandCards = savedGameState.prefNumHandCards;
			prefNumPlayers = savedGameState.prefNumPlayers;
			prefDirection = savedGameState.prefDirection;
			prefTotalPoints = savedGameState.prefTotalPoints;
			prefMinCanastraToGoOut = savedGameState.prefMinCanastraToGoOut;
			prefDrawNumFromStock = savedGameState.prefDrawNumFromStock;
			prefIsDiscardInitalFrozen = savedGameState.prefIsDiscardInitalFrozen;
			prefCanAddTopCardToCompleteCanasta = savedGameState.prefCanAddTopCardToCompleteCanasta;

			// ai
			AIManager.setType(savedGameState.aiType);
			// The restored rule preferences are pushed to the AI and screen constants before any
			// cards are placed.
			AIManager.numPlayers = prefNumPlayers;
			updateScreenConstants();

			pointsPlayerGame = 0;
			pointsRivalGame = 0;
			// Game totals are rebuilt from the per-round lists. Both lists are indexed by the
			// player array's length, so the rival array must be at least as long.
			for (int i = 0; i < savedGameState.pointsPlayerPerRound.length; i++) {
				pointsPlayerPerRound
						.add(savedGameState.pointsPlayerPerRound[i]);
				pointsRivalPerRound.add(savedGameState.pointsRivalPerRound[i]);

				pointsPlayerGame += savedGameState.pointsPlayerPerRound[i];
				pointsRivalGame += savedGameState.pointsRivalPerRound[i];
			}

			cards = savedGameState.discardPile.split(",");
			for (int i = 0; i < cards.length; i++) {
				int rank = decodeRank(cards[i]);
				int suit = decodeSuit(rank, cards[i]);

				deck.startLoop();
				while (deck.next()) {
					if (deck.card.rank == rank && deck.card.suit == suit) {
						discardPile.add(deck.card);
						// Stop searching right after removing the card, so the loop does not keep
						// iterating a deck it has just changed.
						deck.remove(deck.card);
						break;
					}
				}
			}

			// players hand
			for (int j = 0; j < 4; j++) {
				cards = savedGameState.playersCards[j].split(",");
				for (int i = 0; i < cards.length; i++) {
					int rank = decodeRank(cards[i]);
					int suit = decodeSuit(rank, cards[i]);

					deck.startLoop();
					while (deck.next()) {
						if (deck.card.rank == rank && deck.card.suit == suit) {
							players[j].add(deck.card);
							deck.remove(deck.card);
							break;
						}
					}
				}
			}

			// player melds
			Deck deckTemp = new Deck();
			for (int j = 0; j < savedGameState.playerMelds.length; j++) {
				cards = savedGameState.playerMelds[j].split(",");
				deckTemp.reset();
				for (int i = 0; i < cards.length; i++) {
					int rank = decodeRank(cards[i]);
					int suit = decodeSuit(rank, cards[i]);

					deck.startLoop();
					while (deck.next()) {
						if (deck.card.rank == rank && deck.card.suit == suit) {
							deckTemp.addBottom(deck.card);
							deck.remove(deck.card);
							break;
						}
					}
				}

				MeldSprite m = playerMelds.createNewMeld(deckTemp);
				if (m != null) {

					// A meld of main rank 7 whose first card has suit 2 or 4 is kept apart in
					// playerRedThrees. It does not set playerHasMelds and takes no slot in the
					// by-rank table.
					if (m.meld.mainRank == 7) {

						if (m.meld.cards.first().suit != 2
								&& m.meld.cards.first().suit != 4) {
							playerHasMelds = true;
							// Melds are indexed by mainRank minus 6 in a 13-slot array, so
							// mainRank must lie in 6..18. For example, mainRank 10 goes to slot 4.
							playerMeldsByRank[m.meld.mainRank - 6] = m;

						} else {
							playerRedThrees = m;
						}
					} else {
						playerHasMelds = true;
						playerMeldsByRank[m.meld.mainRank - 6] = m;
					}

				}
			}

			// rival melds
			for (int j = 0; j < savedGameState.rivalMelds.length; j++) {
				cards = savedGameState.rivalMelds[j].split(",");
				deckTemp.reset();
				for (int i = 0; i < cards.length; i++) {
					int rank = decodeRank(cards[i]);
					int suit = decodeSuit(rank, cards[i]);

					deck.startLoop();
					while (deck.next()) {
						if (deck.card.rank == rank && deck.card.suit == suit) {
							deckTemp.addBottom(deck.card);
							deck.remove(deck.card);
							break;
						}
					}
				}

				MeldSprite m = rivalMelds.createNewMeld(deckTemp);
				if (m != null) {

					if (m.meld.mainRank == 7) {

						if (m.meld.cards.first().suit != 2
								&& m.meld.cards.first().suit != 4) {
							rivalHasMelds = true;
							rivalMeldsByRank[m.meld.mainRank - 6] = m;

						} else {
							rivalRedThrees = m;
						}
					} else {
						rivalHasMelds = true;
						rivalMeldsByRank[m.meld.mainRank - 6] = m;
					}

				}
			}

			// stock
			cards = savedGameState.stock.split(",");
			for (int i = 0; i < cards.length; i++) {
				int rank = decodeRank(cards[i]);
				int suit = decodeSuit(rank, cards[i]);

				deck.startLoop();
				while (deck.next()) {
					if (deck.card.rank == rank && deck.card.suit == suit) {
						// Each listed stock card is moved to the bottom in turn, so the saved
						// stock ends in its saved order after any card not named in the save.
						deck.addBottom(deck.remove(deck.card));
						break;
					}
				}
			}

			isLastTurn = false;

			// With two players the turn step is 2, so seats 1 and 3 are skipped. The direction
			// preference multiplies it, for example 2 × -1 = -2.
			if (prefNumPlayers == 2) {
				turnInc = 2;
			} else {
				turnInc = 1;
			}

			turnInc *= prefDirection;

			AIManager.numCanastasToGoOut = prefMinCanastraToGoOut;
			AIManager.canAddTopCompletedCanasta = prefCanAddTopCardToCompleteCanasta;

			checkMinPointsToMeld();
			updateMeldedPoints();
			checkCanGoOut();
			checkDiscardFrozen();

			hasPlayerMeldedInThisTurn = false;
			isGoingOut = false;
			hasMeldedOnPartnerMeld = false;

			savedActions.reset();

			// The discard pile as restored is kept as a separate snapshot in savedDiscard.
			savedDiscard = (Deck) discardPile.meld.cards.clone();

			hasGameStarted = true;

			players[turn].highlightBackground(true);

			for (int i = 0; i < 4; i++)
				players[i].showBackground(true);

			updateScreenEntities(false);

			// Counts below 10 are padded with a leading zero, so 7 is shown as "07".
			if (deck.numCards < 10)
				deckNumCards.setText("0" + deck.numCards);
			else
				deckNumCards.setText("" + deck.numCards);

			deckNumCards.setVisible(true);

			playerMelds.showFrame(prefShowMeldArea);
			rivalMelds.showFrame(prefShowMeldArea);
			
			playerMeldPointsText.setVisible(prefShowMeldPoints);
			rivalMeldPointsText.setVisible(prefShowMeldPoints);

			CardsAnimation.moveStock(STOCK_X, STOCK_Y, STOCK_R, null);
			playerMelds.update();
			CardsAnimation.animate(playerMelds, true, null);

			rivalMelds.update();
			CardsAnimation.animate(rivalMelds, true, null);

			for (int j = 0; j < 4; j++) {
				players[j].update();
				CardsAnimation.animate(players[j], true, null);
			}

			discardPile.update();
			CardsAnimation.animate(discardPile, true, true, null);

			enableTouchDiscardPile(false);
			enableTouchStock(false);
			enableTouchPlayerCards(false);
			enableTouchMelds(false);

			// The saved turn resumes only after a CARD_MOVE[2] delay, once the restore animations
			// have had time to run. Touch stays disabled until then.
			TimerHandler delay = new TimerHandler(
					AnimationSpeed.CARD_MOVE[2],
					new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {

							// The handler unregisters itself so the callback runs once.
							mScene.unregisterUpdateHandler(pTimerHandler);

							if (savedGameState.hasRoundFinished) {
								endRound();
							} else {
								if (turn == 0) {
									isRivalTurn = false;

									// The player must draw but the stock is empty. The round ends
									// unless the discard top can still be laid on one of the
									// player's melds.
									if (mustBuy) {
										if (deck.numCards == 0) {

											boolean mustPick = false;
											// Picking is forced only when the pile is not frozen
											// and its top card is not rank 7. The meld must also
											// either have fewer than 7 cards or the rule must
											// allow the top card to complete it.
											if (!isDiscardFrozen
													&& discardPile.meld.cards
															.last().rank != 7) {
												// check if can pick the
												// discarded card to complete
												// the canastra
												Card topCard = discardPile.meld.cards
														.last();
												int size = playerMelds.melds
														.size();
												for (int i = 0; i < size; i++) {
													if (playerMelds.melds
															.get(i).meld.mainRank == topCard.rank) {
														if (playerMelds.melds
																.get(i).meld.numCards < 7) {
															mustPick = true;

														} else if (prefCanAddTopCardToCompleteCanasta) {

															mustPick = true;
														}

														if (mustPick) {
															showToast("You MUST pick the discard pile: Meld "
																	+ topCard
																	+ " in "
																	+ playerMelds.melds
																			.get(i).meld.cards);
															break;
														}

													}

												}
											}

											if (!mustPick) {
												endRound();
											}
										} else {
											// touch stock to get
											// more cards
											enableTouchDiscardPile(true);
											enableTouchStock(true);
											enableTouchPlayerCards(false);
											enableTouchMelds(false);
										}

									} else {

										// enable discard pile, hand and melds
										enableTouchDiscardPile(true);
										enableTouchStock(false);
										enableTouchPlayerCards(true);
										enableTouchMelds(true);
									}

								}
								else {
									// AI turn
									hasAIFinished = false;
									// With four players, seat 2 plays with seat 0 and uses
									// playerMelds, while seats 1 and 3 act for the rival side. The
									// AI is always given its own side's melds first.
									if (prefNumPlayers == 4) {
										if (turn == 2) {
											isRivalTurn = false;
											int next = turn;
											next = nextTurn(next);

											AIManager.playerNumBlackThrees = playerRedThrees == null ? 0
													: playerRedThrees.meld.numCards;
											AIManager.rivalNumBlackThrees = rivalRedThrees == null ? 0
													: rivalRedThrees.meld.numCards;
											// A minimum of 0 tells the AI that this side has
											// already reached its minimum meld points.
											AIManager.minPointsToMeld = (playerMeldedPoints < minPointsPlayer ? minPointsPlayer
													: 0);

											AIManager.start(
													players[turn].getCards(),
													playerMelds.melds,
													rivalMelds.melds,
													canGoOut,
													players[0]
															.getNumCards(),
													players[next]
															.getNumCards(),
													isDiscardFrozen);
										} else {
											isRivalTurn = true;
											int next = turn;
											next = nextTurn(next);
											int partner = next;
											partner = nextTurn(partner);

											AIManager.playerNumBlackThrees = rivalRedThrees == null ? 0
													: rivalRedThrees.meld.numCards;
											AIManager.rivalNumBlackThrees = playerRedThrees == null ? 0
													: playerRedThrees.meld.numCards;
											AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival ? minPointsRival
													: 0);
											AIManager.start(
													players[turn].getCards(),
													rivalMelds.melds,
													playerMelds.melds,
													canGoOut,
													players[partner]
															.getNumCards(),
													players[next]
															.getNumCards(),
													isDiscardFrozen);

										}
									} else {
										// 2 players
										isRivalTurn = true;
										AIManager.playerNumBlackThrees = rivalRedThrees == null ? 0
												: rivalRedThrees.meld.numCards;
										AIManager.rivalNumBlackThrees = playerRedThrees == null ? 0
												: playerRedThrees.meld.numCards;
										AIManager.minPointsToMeld = (rivalMeldedPoints < minPointsRival ? minPointsRival
												: 0);
										// With two players there is no partner, so the partner's
										// card count is passed as 0.
										AIManager.start(
												players[turn].getCards(),
												rivalMelds.melds,
												playerMelds.melds, canGoOut, 0,
												players[0].getNumCards(),
												isDiscardFrozen);

									}

								}

							}

						}
					});
			mScene.registerUpdateHandler(delay);
		}

	}

	private void logGameStart() {

		String difficultyValue;
		int level;
		// Any difficulty value other than "easy" or "normal" is logged as hard, level 3.
		if(PreferenceRules.getDifficult(getApplicationContext()).equals("easy")) {
			difficultyValue = "easy";
			level = 1;
		} else if(PreferenceRules.getDifficult(getApplicationContext()).equals("normal")) {
			difficultyValue = "normal";
			level = 2;
		} else {
			difficultyValue = "hard";
			level = 3;
		}

		String npvalue;
		// Any player-count value other than "2" is logged as 4 players.
		if(PreferenceRules.getNumPlayers(getApplicationContext()).equals("2")) {
			npvalue = "2";
		} else {
			npvalue = "4";
		}

		GameEvent start = new GameEvent("", GameEvent.GameMode.SINGLEPLAYER, difficultyValue, level, "", npvalue);
		ANTracker.getInstance().logEvent( start );

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// The match timer resumes from the stored progress, or from 0 when none is stored.
		long progress = sharedPreferences.getLong(TimeTracker.MATCH_TIMER_KEY, 0);
		matchTimer.start(progress);
	}

	public void newGame() {

		Log.e("Game Session", "Start Game SP");

		logGameStart();

		deckOriginal.shuffle();
		updateRules();

		isLastTurn = false;
		roundNum = 0;
		pointsPlayerGame = 0;
		pointsRivalGame = 0;
		pointsPlayerPerRound.clear();
		pointsRivalPerRound.clear();
		if (prefNumPlayers == 2) {
			turnInc = 2;
		} else {
			turnInc = 1;
		}

		turnInc *= prefDirection;

		// first game: pick a random first player
		if (firstPlayer == -1) {
			firstPlayer = 0;
			// On the first game the first seat is advanced a random 0 to 11 steps through
			// nextTurn. Later games move it one step from the previous first player.
			int num = (int) (Math.random() * 12);
			for (; num > 0; num--) {
				firstPlayer = nextTurn(firstPlayer);
			}
		} else {
			firstPlayer = nextTurn(firstPlayer);
		}

		turn = firstPlayer;

		AIManager.numCanastasToGoOut = prefMinCanastraToGoOut;
		AIManager.canAddTopCompletedCanasta = prefCanAddTopCardToCompleteCanasta;

		newRound();
	}

	public void newRound() {

		// A target of 0 or less means the game never ends by score.
		if ((pointsPlayerGame >= prefTotalPoints && prefTotalPoints > 0)
				|| (pointsRivalGame >= prefTotalPoints && prefTotalPoints > 0)) {
			Log.e("Game Session", "End game");

			showDialogOnUi(3);
		} else {

			// deckOriginal is shuffled once per game in newGame. Each round copies it and shuffles
			// the copy again.
			deck.copyFrom(deckOriginal);
			deck.shuffle();

			turn = firstPlayer;

			isLastTurn = false;

			roundNum++;

			deckNumCards.setVisible(false);
			deckNumCards.setText("" + deck.numCards);
			canGoOut = false;

			// Per-round meld state is replaced with fresh arrays, so nothing from the previous
			// round carries over.
			hasMelded = new boolean[4];
			playerMeldsByRank = new MeldSprite[13];
			rivalMeldsByRank = new MeldSprite[13];

			playerHasMelds = false;
			rivalHasMelds = false;

			pointsPlayerRound = 0;
			pointsRivalRound = 0;

			playerRedThrees = null;
			rivalRedThrees = null;

			playerMeldedPoints = 0;
			rivalMeldedPoints = 0;

			hasPlayerMeldedInThisTurn = false;

			for (int i = 0; i < 4; i++) {
				players[i].reset();
				hasMelded[i] = false;
			}

			// Animation targets are cleared on every card before the new round is laid out.
			for (int i = 0; i < deckOriginal.numCards; i++) {

				deckOriginal.get(i).toX = 0;
				deckOriginal.get(i).toY = 0;
				deckOriginal.get(i).toRot = 0;
			}

			CardSpriteManager.clean();
			MeldHighlight.reset();

			playerMelds.reset();
			rivalMelds.reset();

			discardPile.reset();

			checkMinPointsToMeld();

			enableTouchDiscardPile(false);
			enableTouchStock(false);
			enableTouchPlayerCards(false);
			enableTouchMelds(false);

			updateScreenEntities(false);

			// Dealing runs last, after every hand, meld and pile has been reset.
			dealCards();
		}
	}

}
