package com.galrelio.canasta;

import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.animation.IAnimationCallBack;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public class Canasta extends BaseGameActivity implements NamedActivity
{

	private Deck deck;

	private int prefNumPlayers = 4;

	private boolean mustBuy = false;

	private int turn;

	private IPlayerHand[] players = new IPlayerHand[4];

	private HandReleaseMultipleExpand humanPlayerHand;

	private MeldSprite discardPile;

	private Card discardPileTop = null;

	private int minPointsPlayer = 0;

	private int playerMeldedPoints = 0;

	private boolean hasPlayerMeldedInThisTurn;

	private ChangeableText deckNumCards;

	private int playerGoneOut;

	private int rivalGoneOut;

	private MeldSprite playerRedThrees = null;

	private MeldSprite rivalRedThrees = null;

	private int pointsPlayerRound = 0;

	private int pointsRivalRound = 0;

	private int pointsPlayerGame = 0;

	private int pointsRivalGame = 0;

	private int pointsPlayerGoingOut = 0;

	private int pointsPlayerCleanCanastas = 0;

	private int pointsPlayerDirtyCanastas = 0;

	private int pointsPlayerCardsMelded = 0;

	private int pointsPlayerCardsHands = 0;

	private int pointsPlayerRedThrees = 0;

	private int pointsRivalGoingOut = 0;

	private int pointsRivalCleanCanastas = 0;

	private int pointsRivalDirtyCanastas = 0;

	private int pointsRivalCardsMelded = 0;

	private int pointsRivalCardsHands = 0;

	private int pointsRivalRedThrees = 0;

	private int prefDrawNumFromStock = 1;

	private boolean prefCanAddTopCardToCompleteCanasta = true;

	public void calculatePoints()
	{
		// Each flag counts 100 for going out. A canasta needs 7 or more cards and scores 500 if
		// clean, 300 otherwise, on top of the points of each melded card.
		pointsPlayerGoingOut = playerGoneOut * 100;
		pointsRivalGoingOut = rivalGoneOut * 100;

		pointsPlayerCleanCanastas = 0;
		pointsPlayerDirtyCanastas = 0;
		pointsPlayerCardsMelded = 0;
		int nCompleted = 0;
		int nRed3 = 0;
		if (playerRedThrees != null)
			nRed3 = playerRedThrees.meld.numCards;
		for (int i = 0; i < 13; i++)
		{
			if (playerMeldsByRank[i] != null)
			{
				nCompleted++;

				if (playerMeldsByRank[i].meld.numCards >= 7)
				{
					if (playerMeldsByRank[i].meld.isClean)
						pointsPlayerCleanCanastas += 500;
					else
						pointsPlayerDirtyCanastas += 300;
				}

				Deck cards = playerMeldsByRank[i].meld.cards;
				cards.startLoop();
				while (cards.next())
				{
					pointsPlayerCardsMelded += cards.card.points;
				}
			}
		}
		// Red threes count 100 each if the side has any meld, and minus 100 each if it has none.
		// All four doubles the result, so it is +800 or -800.
		if (nCompleted > 0)
		{
			pointsPlayerRedThrees = nRed3 * 100;
		}
		else
		{
			pointsPlayerRedThrees = -nRed3 * 100;
		}
		if (nRed3 == 4)
		{
			pointsPlayerRedThrees *= 2;
		}

		pointsRivalCleanCanastas = 0;
		pointsRivalDirtyCanastas = 0;
		pointsRivalCardsMelded = 0;
		nCompleted = 0;
		nRed3 = 0;
		if (rivalRedThrees != null)
			nRed3 = rivalRedThrees.meld.numCards;
		for (int i = 0; i < 13; i++)
		{
			if (rivalMeldsByRank[i] != null)
			{
				nCompleted++;

				if (rivalMeldsByRank[i].meld.numCards >= 7)
				{
					if (rivalMeldsByRank[i].meld.isClean)
						pointsRivalCleanCanastas += 500;
					else
						pointsRivalDirtyCanastas += 300;
				}

				Deck cards = rivalMeldsByRank[i].meld.cards;
				cards.startLoop();
				while (cards.next())
				{
					pointsRivalCardsMelded += cards.card.points;
				}
			}
		}
		if (nCompleted > 0)
		{
			pointsRivalRedThrees = nRed3 * 100;
		}
		else
		{
			pointsRivalRedThrees = -nRed3 * 100;
		}
		if (nRed3 == 4)
		{
			pointsRivalRedThrees *= 2;
		}

		pointsPlayerCardsHands = 0;
		pointsRivalCardsHands = 0;

		// With 4 players, seats 0 and 2 score for the player side and seats 1 and 3 for the rival
		// side. Otherwise seat 0 faces seat 2. Cards left in hand subtract their points.
		if (prefNumPlayers == 4)
		{
			for (int i = 0; i < prefNumPlayers; i++)
			{
				Deck cards = players[i].getCards();
				if (i == 0 || i == 2)
				{
					cards.startLoop();
					while (cards.next())
					{
						pointsPlayerCardsHands -= cards.card.points;
					}
				}
				else
				{
					cards.startLoop();
					while (cards.next())
					{
						pointsRivalCardsHands -= cards.card.points;
					}
				}
			}
		}
		else
		{
			Deck cards = players[0].getCards();
			cards.startLoop();
			while (cards.next())
			{
				pointsPlayerCardsHands -= cards.card.points;
			}
			cards = players[2].getCards();
			cards.startLoop();
			while (cards.next())
			{
				pointsRivalCardsHands -= cards.card.points;
			}
		}

		pointsPlayerRound = 0;
		pointsPlayerRound += pointsPlayerGoingOut;
		pointsPlayerRound += pointsPlayerCardsHands;
		pointsPlayerRound += pointsPlayerCardsMelded;
		pointsPlayerRound += pointsPlayerCleanCanastas;
		pointsPlayerRound += pointsPlayerDirtyCanastas;
		pointsPlayerRound += pointsPlayerRedThrees;
		// The round total is added to the game total, so this method must run exactly once per
		// round or points are counted twice.
		pointsPlayerGame += pointsPlayerRound;

		pointsRivalRound = 0;
		pointsRivalRound += pointsRivalGoingOut;
		pointsRivalRound += pointsRivalCardsHands;
		pointsRivalRound += pointsRivalCardsMelded;
		pointsRivalRound += pointsRivalCleanCanastas;
		pointsRivalRound += pointsRivalDirtyCanastas;
		pointsRivalRound += pointsRivalRedThrees;
		pointsRivalGame += pointsRivalRound;
	}

	private MeldSprite[] playerMeldsByRank;

	private MeldSprite[] rivalMeldsByRank;

	private MeldsOnTable playerMelds;

	private boolean playerHasMelds = false;

	private boolean isDiscardFrozen = false;

	private AIActionList savedActions;

	private boolean remainingDiscard = false;

	public void onTouchStock()
	{
		try
		{
			// Drawing is only allowed during the buy phase and while the stock has cards.
			if (deck.numCards == 0 || !mustBuy) return;
			boolean repeat;
			do
			{
				repeat = false;
				Deck cards = players[turn].getCards();
				cards.startLoop();
				while (cards.next())
				{
					if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
					{
						repeat = true;
						if (playerRedThrees == null)
						{
							playerRedThrees = playerMelds.createNewMeld(
									new Deck(cards.card),
									0
									);
						}
						else
						{
							playerMelds.addToMeld(
									playerRedThrees,
									cards.card
									);
						}
						players[turn].remove(cards.card);
						CardsAnimation.updateStockSprites();
						if (deck.numCards > 0) players[turn].add(deck.removeTop());
						// The hand changed while it was being walked, so the scan stops here and
						// the do/while starts it again. It repeats until no rank 7 card of suit 2
						// or 4 is left in the hand.
						break;
					}
				}
			} while (repeat);

			int nCardsAtBegin = players[0].getNumCards();
			for (int i = 0; i < prefDrawNumFromStock; i++)
			{
				CardsAnimation.updateStockSprites();
				Card c = deck.removeTop();
				// An empty stock gives null. The loop skips it, so fewer cards may be drawn than
				// requested.
				if (c == null) continue;

				if (c.rank == 7 && (c.suit == 2 || c.suit == 4))
				{
					if (playerRedThrees == null)
						playerRedThrees = playerMelds.createNewMeld(new Deck(c));
					else
						playerMelds.addToMeld(playerRedThrees, c);

					playerMelds.update();
					CardsAnimation.animate(playerMelds, true, null);
					// Cards of rank 7 in suit 2 or 4 go to playerRedThrees and do not count toward
					// prefDrawNumFromStock, so the loop runs again to draw a replacement.
					i--;
				}
				else
				{
					players[0].add(c);
				}
			}

			// If the hand size did not change, the stock gave no card, so the round ends once the
			// hand animation finishes.
			if (nCardsAtBegin == players[0].getNumCards())
			{
				players[0].update();

				CardsAnimation.animate(players[0], true, new IAnimationCallBack()
				{
					@Override public void onAnimationEnd() { endRound(); }
				});
			}
			else
			{
				players[0].update();
				CardsAnimation.animate(players[0], true, null);

				mustBuy = false;
				enableTouchPlayerCards(true);
				enableTouchMelds(true);
				enableTouchStock(false);

				// The count is padded to two digits. For example, 7 is shown as "07".
				if (deck.numCards < 10)
					deckNumCards.setText("0" + deck.numCards);
				else
					deckNumCards.setText(deck.numCards + "");

				saveGame();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onTouchDiscardPile()
	{
		try
		{
			// During the buy phase, a touch toggles the top discard as the card to take. While it
			// is highlighted, the stock is locked and melding is enabled.
			if (mustBuy)
			{
				if (discardPile.meld.numCards == 0) return;
				// A wild card or a rank 7 card on top blocks taking the pile.
				if (MeldsOnTable.WILD_RANKS.contains(discardPile.meld.cards.last().rank)
						|| discardPile.meld.cards.last().rank == 7)
				{
					showToast(getResources().getString(R.string.hint_cant_pick_discard));
					return;
				}

				if (discardPileTop != null)
				{
					CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
					players[0].deselectAll();
					discardPileTop = null;
					enableTouchStock(true);
					enableTouchMelds(false);
					enableTouchPlayerCards(false);
				}
				else
				{
					discardPileTop = discardPile.meld.cards.last();
					CardSpriteManager.get(discardPileTop).setColor(0.83f, 0.75f, 0.43f);
					enableTouchStock(false);
					enableTouchPlayerCards(true);
					enableTouchMelds(true);
				}
			}
			else
			{
				// Once cards have been melded this turn, the player cannot discard until the
				// melded points reach minPointsPlayer.
				if (minPointsPlayer > 0 && savedActions.numActions > 0 && playerMeldedPoints < minPointsPlayer)
				{
					showDialogOnUi(5);
					return;
				}
				if (players[0].getSelectedCards().numCards != 1)
				{
					showToast(getResources().getString(R.string.hint_discard_one));
					return;
				}

				// Discarding the last card means going out, so checkCanGoOut must pass first.
				if (players[0].getNumCards() == 1)
				{
					if (!checkCanGoOut())
					{
						showDialogOnUi(7);
						return;
					}

					handleEndCards();
				}

				// If the pile refuses the card, nothing has been removed from the hand yet.
				if (!discardPile.meld.add(players[0].getSelectedCards())) return;

				players[0].removeSelectedCards();
				humanPlayerHand.compress();
				players[0].update();
				discardPile.update();
				CardsAnimation.animate(players[0].getCards(), false, null);
				CardsAnimation.animate(discardPile, true, false, new IAnimationCallBack()
				{
					@Override public void onAnimationEnd() { endTurn(); }
				});

				players[0].deselectAll();
				// Touch stays disabled until the animation callback calls endTurn.
				enableTouchDiscardPile(false);
				enableTouchMelds(false);
				enableTouchPlayerCards(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean isGoingOut;

	public void onTouchMeldsTable()
	{
		try
		{
			Deck deckTemp = new Deck();
			deckTemp.join(players[0].getSelectedCards());

			if (discardPileTop != null)
			{
				// Going out while taking the pile means almost everything must be melded. For
				// example, with 5 cards in hand and 4 in the pile, at least 7 cards must be
				// selected.
				if (players[0].getSelectedCards().numCards >= players[0].getNumCards()
						+ discardPile.meld.cards.numCards - 2)
				{
					isGoingOut = true;
				}

				// A frozen pile can only be taken with at least two selected cards, and all of
				// them must match the rank of the top card.
				if (isDiscardFrozen)
				{
					if (deckTemp.numCards < 2)
					{
						showToast(getResources().getString(R.string.hint_two_cards_same_rank));
						return;
					}
					deckTemp.startLoop();
					while (deckTemp.next())
					{
						if (deckTemp.card.rank != discardPileTop.rank)
						{
							showToast(getResources().getString(R.string.hint_two_cards_same_rank));
							return;
						}
					}
				}
				// The top discard joins the candidate meld, but it is removed from the pile only
				// after the meld succeeds.
				deckTemp.addBottom(discardPileTop);
			}
			else if (players[0].getSelectedCards().numCards >= players[0].getNumCards() - 1)
			{
				isGoingOut = true;
			}

			int mainRank = getMainRank(deckTemp);
			if (mainRank > 0)
			{
				if (mainRank == 7)
				{
					if (!isGoingOut)
					{
						showToast(getResources().getString(R.string.hint_cant_meld_black_threes));
						return;
					}

					// A meld of black threes may hold no other rank
					boolean asBlack = false;
					deckTemp.startLoop();
					while (deckTemp.next())
					{
						if (deckTemp.card.rank != 7)
						{
							asBlack = true;
							break;
						}
					}

					if (asBlack)
					{
						showToast(getResources().getString(R.string.hint_black_three_meld));
						return;
					}
				}

				// Melds are indexed by mainRank - 6, so the 13 slots cover ranks 6 to 18. For
				// example, mainRank 7 maps to slot 1. Any rank outside that range throws, and the
				// catch below only prints the error.
				if (playerMeldsByRank[mainRank - 6] != null)
				{
					if( discardPileTop != null &&
						prefCanAddTopCardToCompleteCanasta == false &&
						playerMeldsByRank[mainRank - 6].meld.numCards >= 7 ){
						showToast("You can't add the top card from Discard Pile to a completed Canasta");
						return;
					}
					// Just add to the meld
					if (playerMelds.addToMeld(playerMeldsByRank[mainRank - 6], deckTemp))
					{
						AIAction action = new AIAction(deckTemp, playerMeldsByRank[mainRank - 6]);

						if (discardPileTop != null)
						{
							discardPile.meld.remove(discardPileTop);
							updateMeldedPoints();
							// If the initial meld minimum is still unmet, only the top card is
							// taken. The rest of the pile waits in remainingDiscard until a later
							// meld this turn reaches minPointsPlayer.
							if (playerMeldedPoints < minPointsPlayer)
							{
								remainingDiscard = true;
							}
							else
							{
								remainingDiscard = false;
								players[0].add(discardPile.meld.removeAll());
								discardPile.update();
								discardPile.showFrame(true);
								Deck cards = players[0].getCards();
								cards.startLoop();
								while (cards.next())
								{
									// Rank 7 cards of suit 2 or 4 picked up with the pile go
									// straight to playerRedThrees instead of staying in the hand.
									if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
									{
										if (playerRedThrees == null)
											playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
										else
											playerMelds.addToMeld(playerRedThrees, cards.card);
										playerMelds.update();
										CardsAnimation.animate(playerMelds, true, null);
										players[0].remove(cards.card);
									}
								}
							}
							CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
							discardPileTop = null;
							mustBuy = false;
							// hasDiscardUsed is 1 when this action took the top discard, and 2
							// when it only released the pile held back earlier.
							action.hasDiscardUsed = 1;
						}

						updateMeldedPoints();
						if (playerMeldedPoints >= minPointsPlayer && remainingDiscard)
						{
							remainingDiscard = false;
							if (action.hasDiscardUsed == 0) action.hasDiscardUsed = 2;

							players[0].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck cards = players[0].getCards();
							cards.startLoop();
							while (cards.next())
							{
								if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
								{
									if (playerRedThrees == null)
										playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
									else
										playerMelds.addToMeld(playerRedThrees, cards.card);
									playerMelds.update();
									CardsAnimation.animate(playerMelds, true, null);
									players[0].remove(cards.card);
								}
							}
						}

						savedActions.add(action);

						players[0].removeSelectedCards();
						players[0].update();
						CardsAnimation.animate(players[0].getCards(), true, null);
						playerMelds.update();

						hasPlayerMeldedInThisTurn = true;

						// Melding the last card ends the turn without a discard, but only when
						// checkCanGoOut allows it. Otherwise dialog 7 is shown and the cards stay
						// melded.
						if (players[0].getNumCards() == 0)
						{
							if (checkCanGoOut())
							{
								handleEndCards();
								CardsAnimation.animate(playerMelds, true, new IAnimationCallBack()
								{
									@Override public void onAnimationEnd() { endTurn(); }
								});
							}
							else showDialogOnUi(7);
						}
						else CardsAnimation.animate(playerMelds, true, null);

						return;
					}
				}

				if (deckTemp.numCards >= 3)
				{
					// Creates a new meld
					MeldSprite meldSprite = playerMelds.createNewMeld(deckTemp);
					if (meldSprite != null)
					{
						AIAction action = new AIAction(deckTemp);
						playerMeldsByRank[mainRank - 6] = meldSprite;

						if (discardPileTop != null)
						{
							discardPile.meld.remove(discardPileTop);
							updateMeldedPoints();
							if (playerMeldedPoints < minPointsPlayer)
							{
								remainingDiscard = true;
							}
							else
							{
								remainingDiscard = false;
								players[0].add(discardPile.meld.removeAll());
								discardPile.update();
								discardPile.showFrame(true);
								Deck cards = players[0].getCards();
								cards.startLoop();
								while (cards.next())
								{
									if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
									{
										if (playerRedThrees == null)
											playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
										else
											playerMelds.addToMeld(playerRedThrees, cards.card);
										playerMelds.update();
										CardsAnimation.animate(playerMelds, true, null);
										players[0].remove(cards.card);
									}
								}
							}
							CardSpriteManager.get(discardPileTop).setColor(1, 1, 1);
							discardPileTop = null;
							mustBuy = false;
							action.hasDiscardUsed = 1;
						}

						updateMeldedPoints();
						if (playerMeldedPoints >= minPointsPlayer && remainingDiscard)
						{
							remainingDiscard = false;
							if (action.hasDiscardUsed == 0) action.hasDiscardUsed = 2;

							players[0].add(discardPile.meld.removeAll());
							discardPile.update();
							discardPile.showFrame(true);
							Deck cards = players[0].getCards();
							cards.startLoop();
							while (cards.next())
							{
								if (cards.card.rank == 7 && (cards.card.suit == 2 || cards.card.suit == 4))
								{
									if (playerRedThrees == null)
										playerRedThrees = playerMelds.createNewMeld(new Deck(cards.card));
									else
										playerMelds.addToMeld(playerRedThrees, cards.card);
									playerMelds.update();
									CardsAnimation.animate(playerMelds, true, null);
									players[0].remove(cards.card);
								}
							}
						}

						action.createdMeld = meldSprite;
						savedActions.add(action);

						players[0].removeSelectedCards();
						players[0].update();
						CardsAnimation.animate(players[0].getCards(), true, null);
						playerMelds.update();

						playerHasMelds = true;
						hasPlayerMeldedInThisTurn = true;

						if (players[0].getNumCards() == 0)
						{
							if (checkCanGoOut())
							{
								handleEndCards();
								CardsAnimation.animate(playerMelds, true, new IAnimationCallBack()
								{
									@Override public void onAnimationEnd() { endTurn(); }
								});
							}
							else showDialogOnUi(7);
						}
						else CardsAnimation.animate(playerMelds, true, null);

						return;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
