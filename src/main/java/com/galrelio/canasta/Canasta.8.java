package com.galrelio.canasta;

import android.util.Log;
import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.animation.IAnimationCallBack;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity {

	// Sprites and Touch Areas
	private Scene mScene;
	private Rectangle stockTouchArea = null;
	private IPlayerHand[] players = new IPlayerHand[4];
	private MeldSprite discardPile;
	private Deck deck;
	private ChangeableText deckNumCards;
	private Card discardPileTop = null;

	// Card Melds
	private MeldsOnTable rivalMelds, playerMelds;
	private boolean hasPlayerMeldedInThisTurn;

	// Timers
	private TimerHandler AITimer;

	private boolean hasAIFinished;
	private boolean isRivalTurn;
	private boolean isGoingOut;
	private boolean mustBuy = false;
	private int turn;
	private AIActionList savedActions;
	private int minPointsPlayer = 0;
	private int minPointsRival = 0;
	private int playerMeldedPoints = 0;
	private int rivalMeldedPoints = 0;
	private boolean isDiscardFrozen = false;
	private boolean remainingDiscard = false;

	/**
	 * Melds holding the red threes of each side.
	 */
	private MeldSprite playerRedThrees = null, rivalRedThrees = null;

	// Game Settings
	/**
	 * number of players on the table.
	 */
	private int prefNumPlayers = 4;
	private int prefDrawNumFromStock = 1;
	private boolean prefCanAddTopCardToCompleteCanasta = true;

	public void onTouchMeld(final MeldSprite mMeld) {
		try {
			if (mMeld != playerRedThrees && mMeld != rivalRedThrees) {
				Deck deckTemp = new Deck();
				deckTemp.join(players[0].getSelectedCards());
				boolean valid = true;

				if (discardPileTop != null) {
					if (mMeld.meld.numCards >= 7 && !prefCanAddTopCardToCompleteCanasta) {
						showToast("You can't add the top card from Discard Pile to a completed Canasta");
						return;
					}

					// With the top discard in play, the selection counts against hand plus pile.
					// Hand 8 and pile 4 means selecting 10 or more sets isGoingOut.
					if (players[0].getSelectedCards().numCards >= players[0].getNumCards() + discardPile.meld.cards.numCards - 2) {
						isGoingOut = true;
					}
					// if discard pile is frozen, check if has at least two
					// cards
					// of the same rank in hand
					if (isDiscardFrozen) {
						// A frozen pile needs at least two selected cards, and every one must
						// match the top card's rank.
						if (deckTemp.numCards < 2) {
							showToast(getResources().getString(R.string.hint_two_cards_same_rank));
							return;
						}
						// every selected card must have the rank of the top
						// card
						valid = true;
						deckTemp.startLoop();
						while (deckTemp.next()) {
							if (deckTemp.card.rank != discardPileTop.rank) {
								valid = false;
								break;
							}
						}
						if (!valid) {
							showToast(getResources().getString(R.string.hint_two_cards_same_rank));
							return;
						}
					}

					// The top card joins the selection only after the frozen-pile check, so that
					// check looks at hand cards alone.
					deckTemp.addBottom(discardPileTop);
				} else {
					// Without the discard, selecting all but at most one card counts as going out.
					// Hand 8 means 7 or more selected.
					if (players[0].getSelectedCards().numCards >= players[0].getNumCards() - 1) {
						isGoingOut = true;
					}
				}
				// A black-three meld can only be extended when going out, and every card added,
				// the discard included, must be rank 7.
				if (mMeld.meld.mainRank == 7 && (mMeld.meld.cards.first().suit == 1 || mMeld.meld.cards.first().suit == 3)) {
					valid = true;
					if (isGoingOut) {
						// black threes can only be melded with other threes
						deckTemp.startLoop();
						while (deckTemp.next()) {
							if (deckTemp.card.rank != 7) {
								valid = false;
								break;
							}
						}
						if (!valid) {
							showToast(getResources().getString(R.string.hint_black_three_meld));
							return;
						}
					} else {
						showToast(getResources().getString(R.string.hint_cant_meld_black_threes));
						return;
					}
				}
				if (playerMelds.addToMeld(mMeld, deckTemp)) {
					// update ai actions list
					AIAction action = new AIAction(deckTemp, mMeld);

					/**
					 * If a discard pile exists and you use it, you have to use
					 * all cards
					 */
					if (discardPileTop != null) {
						discardPile.meld.remove(discardPileTop);
						Card tempCard;
	
						// The rest of the pile is taken only once the melded points reach
						// minPointsPlayer. Otherwise remainingDiscard stays set and the block
						// below takes it on a later meld.
						updateMeldedPoints();
						if (playerMeldedPoints < minPointsPlayer) {
							remainingDiscard = true;
						} else {
							remainingDiscard = false;
							players[0].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck cards = players[0].getCards();
							cards.startLoop();
							// Red threes that came with the pile are moved straight from the hand
							// into the player's red-three meld.
							while (cards.next()) {
								tempCard = cards.card;
								if (tempCard.rank == 7 && (tempCard.suit == 2 || tempCard.suit == 4)) {
									if (playerRedThrees == null) {
										playerRedThrees = playerMelds.createNewMeld(new Deck(tempCard));
									} else {
										playerMelds.addToMeld(playerRedThrees, tempCard);
									}
									playerMelds.update();
									CardsAnimation.animate(playerMelds, true, null);
									players[0].remove(tempCard);
								}
							}
						}

						CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
						discardPileTop = null;
						mustBuy = false;
						// 1 marks the top discard as used in this meld, and 2 below marks the rest
						// of the pile as taken by a later meld.
						action.hasDiscardUsed = 1;
					}
					
					updateMeldedPoints();
					if (playerMeldedPoints >= minPointsPlayer && remainingDiscard) {
						remainingDiscard = false;
						if (action.hasDiscardUsed == 0) {
							action.hasDiscardUsed = 2;
						}
						players[0].add(discardPile.meld.removeAll());
						discardPile.update();
						discardPile.showFrame(true);
						Deck cards = players[0].getCards();
						cards.startLoop();
						while (cards.next()) {
							Card tempCard = cards.card;
							if (tempCard.rank == 7 && (tempCard.suit == 2 || tempCard.suit == 4)) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(tempCard));
								} else {
									playerMelds.addToMeld(playerRedThrees, tempCard);
								}
								playerMelds.update();
								CardsAnimation.animate(playerMelds, true, null);
								players[0].remove(tempCard);
							}
						}
					}
					
					savedActions.add(action);
					// remove cards from player hand
					players[0].removeSelectedCards();
					players[0].update();
					CardsAnimation.animate(players[0].getCards(), true, null);
					playerMelds.update();
					hasPlayerMeldedInThisTurn = true;

					// go out
					if (players[0].getNumCards() == 0) {
						if (checkCanGoOut()) {
							handleEndCards();
							CardsAnimation.animate(playerMelds, true, new IAnimationCallBack() {
								@Override
								public void onAnimationEnd() {
									endTurn();
								}
							});
						} else {
							showDialogOnUi(7);
						}
					} else {
						CardsAnimation.animate(playerMelds, true, null);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enableTouchStock(boolean enable) {
		// Unregistering first means enabling twice does not register the area twice.
		mScene.unregisterTouchArea(stockTouchArea);
		if (enable) {
			mScene.registerTouchArea(stockTouchArea);
		}
	}

	public void enableTouchDiscardPile(boolean enable) {
		mScene.unregisterTouchArea(discardPile.touchArea);
		if (enable) {
			mScene.registerTouchArea(discardPile.touchArea);
		}
	}

	public void enableTouchPlayerCards(boolean enable) {
		mScene.unregisterTouchArea(players[0].getTouchShape());
		if (enable) {
			mScene.registerTouchArea(players[0].getTouchShape());
		}
	}

	public void enableTouchMelds(boolean enable) {
		if (enable) {
			playerMelds.enableTouch();
		} else {
			playerMelds.disableTouch();
		}
	}

	public void handleAIPlayer() {
		showThinkingAnimation(true);
		updateMeldedPoints();
		if (players[turn].getNumCards() == 0) {
			handleEndCards();
		}
		if (hasAIFinished) {
			showThinkingAnimation(false);
			endTurn();
		} else {
			switch (AIManager.getNextAction()) {
			// The thinking animation stays on, and the next call asks AIManager again.
			case 0:
				// keep thinking
				break;
			case 1:
				showThinkingAnimation(false);
				AIDiscard();
				break;
			case 2:
				showThinkingAnimation(false);
				AICreateNewMeld();
				break;
			case 3:
				showThinkingAnimation(false);
				AIAddCardToMeld();
				break;
			case 4:
				showThinkingAnimation(false);
				handleEndCards();
				endTurn();
				break;
			case 6:
				showThinkingAnimation(false);
				// An empty stock ends the round instead of drawing.
				if (deck.numCards == 0) {
					endRound();
				} else {
					AIBuyFromStock();
				}
				break;
			case 7:
				showThinkingAnimation(false);
				AIBuyFromDiscardPile();
				break;
			default:
				showThinkingAnimation(false);
				break;
			}
		}
	}

	public void AIBuyFromDiscardPile() {
		try {
			discardPile.showFrame(true);
			Card card = discardPile.meld.cards.last();
			// The top card is always taken. The rest goes to the hand only if the team has met its
			// minimum, otherwise remainingDiscard records that cards are left.
			discardPile.meld.remove(card);
			boolean okToGo = false;
			// Seat 0, and seat 2 in a four-player game, use the player team's minimum and melded
			// points. All other seats use the rival team's.
			if (turn == 0 || (prefNumPlayers == 4 && turn == 2)) {
				if (playerMeldedPoints >= minPointsPlayer) {
					okToGo = true;
				} else {
					okToGo = false;
				}
			} else {
				if (rivalMeldedPoints >= minPointsRival) {
					okToGo = true;
				} else {
					okToGo = false;
				}
			}
			if (okToGo) {
				players[turn].add(discardPile.meld.removeAll());
				remainingDiscard = false;
			} else {
				if (discardPile.meld.numCards > 0) {
					remainingDiscard = true;
				} else {
					remainingDiscard = false;
				}
			}
			Card tempCard;
			Deck cards = players[turn].getCards();
			MeldsOnTable teamMelds = null;
			MeldSprite redThrees = null;

			if (prefNumPlayers == 4) {
				if (turn == 2) {
					teamMelds = playerMelds;
					redThrees = playerRedThrees;
				} else {
					teamMelds = rivalMelds;
					redThrees = rivalRedThrees;
				}
			} else {
				teamMelds = rivalMelds;
				redThrees = rivalRedThrees;
			}

			cards.startLoop();
			while (cards.next()) {
				tempCard = cards.card;
				if (tempCard.rank == 7 && (tempCard.suit == 2 || tempCard.suit == 4)) {
					if (redThrees == null) {
						redThrees = teamMelds.createNewMeld(new Deck(tempCard));
						// The new meld is stored into whichever side's field isRivalTurn selects,
						// so later red threes join it.
						if (isRivalTurn) {
							rivalRedThrees = redThrees;
						} else {
							playerRedThrees = redThrees;
						}
					} else {
						teamMelds.addToMeld(redThrees, tempCard);
					}
					teamMelds.update();
					CardsAnimation.animate(teamMelds, true, null);
					players[turn].remove(tempCard);
				}
			}
			discardPile.update();
			// The taken top card is melded into a new meld or an existing one, depending on
			// AIManager.meld.
			if (AIManager.meld == null) {
				AICreateNewMeld();
			} else {
				AIAddCardToMeld();
			}
			mustBuy = false;
		} catch (Exception e) {
			Log.e("Canastra", "exception on buy from discard");
		}
	}

	public void AIBuyFromStock() {
		// Hand, stock and melds are changed on the engine's update thread.
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (deck.numCards == 0) {
					return;
				}
				// check red threes first
				while (true) {
					boolean red3 = false;
					Deck cards = players[turn].getCards();
					cards.startLoop();
					while (cards.next()) {
						if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4)) {
							red3 = true;
							if (turn == 2 && prefNumPlayers == 4) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
								} else {
									playerMelds.addToMeld(playerRedThrees, cards.card);
								}
								playerMelds.update();
								CardsAnimation.animate(playerMelds, true, null);
							} else {
								if (rivalRedThrees == null) {
									rivalRedThrees = rivalMelds.createNewMeld(new Deck(cards.card));
								} else {
									rivalMelds.addToMeld(rivalRedThrees, cards.card);
								}
								rivalMelds.update();
								CardsAnimation.animate(rivalMelds, true, null);
							}
							players[turn].remove(cards.card);
							CardsAnimation.updateStockSprites();
							if (deck.numCards > 0) {
								players[turn].add(deck.removeTop());
							}
							break;
						}
					}
					if (!red3) {
						break;
					}
				}
				int numcardsOnPlayerHands = players[turn].getNumCards();
				Card card = null;
				for (int i = 0; i < prefDrawNumFromStock; i++) {
					CardsAnimation.updateStockSprites();
					card = deck.removeTop();
					if (card != null) {
						// if red 3, don't add it to player hand
						if (card.rank == 7 && (card.suit == 2 || card.suit == 4)) {
							if (turn == 2 && prefNumPlayers == 4) {
								if (playerRedThrees == null) {
									playerRedThrees = playerMelds.createNewMeld(new Deck(card));
								} else {
									playerMelds.addToMeld(playerRedThrees, card);
								}
								playerMelds.update();
								CardsAnimation.animate(playerMelds, true, null);
							} else {
								if (rivalRedThrees == null) {
									rivalRedThrees = rivalMelds.createNewMeld(new Deck(card));
								} else {
									rivalMelds.addToMeld(rivalRedThrees, card);
								}
								rivalMelds.update();
								CardsAnimation.animate(rivalMelds, true, null);
							}
							// A drawn red three goes straight to the team's red-three meld and
							// does not count as a draw. Stepping i back means another card is
							// taken. With prefDrawNumFromStock 1, a red three followed by a 5
							// leaves only the 5 in the hand.
							i--;
						} else {
							players[turn].add(card);
						}
					}
				}
				// The hand size is taken after the red-three swaps. If it is unchanged, the stock
				// gave no usable card, so the round ends once the hand animation finishes.
				if (numcardsOnPlayerHands == players[turn].getNumCards()) {
					players[turn].update();
					CardsAnimation.animate(players[turn], true, new IAnimationCallBack() {

						@Override
						public void onAnimationEnd() {
							endRound();
						}
					});
				} else {
					players[turn].update();
					CardsAnimation.animate(players[turn], true, null);
					AITimer.reset();
					// Pads the count to two digits, so 7 shows as "07".
					if (deck.numCards < 10) {
						deckNumCards.setText("0" + deck.numCards);
					} else {
						deckNumCards.setText("" + deck.numCards);
					}
				}
			}
		});
	}
}
