/*
 * Decides a computer player's turn in a melding card game: whether to take the stock or the
 * discard pile, which melds to lay, and which card to discard. start copies the hand plus the
 * discard pile's top card into AIManager.playerCards and runs AIManager.process on a new thread,
 * which fills AIProcess.actionList with scored candidate actions. decideBuyFrom and decideActions
 * filter those candidates against the working copy in handCards, adding up meldedPoints and
 * queueing accepted actions in necessaryActions. Later calls play the queue one action per call.
 * Every decision is an AIManager action code, with its cards and target placed in AIManager.deck,
 * AIManager.meld or AIManager.card.
 */
package com.galrelio.canasta.ai.type;

import com.galrelio.canasta.Points;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.AIProcess;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldsOnTable;

/**
 * Keeps per-turn state across calls; start resets it, and decideActions resets it again when it
 * launches a second search after the pile is taken.
 */
public class AINormal implements IAIType {

	/**
	 * Scratch reference to the candidate being examined, shared by the decide methods.
	 */
	private AIAction              action;

	/**
	 * The first usable candidate that contains the discard pile's top card; without it
	 * decideBuyFrom never takes the pile.
	 */
	private AIAction              targetAction;

	/**
	 * Working hand copy from which the cards of each accepted action are removed, so hasCards
	 * rejects a later action that needs a card already used.
	 */
	private Deck                  handCards               = new Deck();

	/**
	 * Sum of Points.cardsPoints over accepted actions, compared with AIManager.minPointsToMeld
	 * before any queued action may be played.
	 */
	private int                   meldedPoints;

	/**
	 * Accepted actions waiting to be played, taken from the front one per decideActions call.
	 */
	private AIActionList          necessaryActions        = new AIActionList(50);

	/**
	 * Stops decideActions from filtering actionList a second time after a search; cleared when a
	 * new search is launched.
	 */
	private boolean               hasProcessedActions     = false;

	/**
	 * Copies of the hand's cards that are neither wild nor rank 7, given danger points so the real
	 * hand cards are never changed.
	 */
	private Deck                  cardsToDiscard          = new Deck();

	private Deck                  blackThrees             = new Deck();

	private Deck                  wildCards               = new Deck();

	/**
	 * A new meld cut down to rank-7 cards, held back and laid only when the hand is almost empty.
	 */
	private AIAction              actionBlackThrees;

	/**
	 * Set by start; it lifts the wild-card ban and the trimming rules, and raises the minimum
	 * score for taking the pile to 300.
	 */
	private boolean               isTryingToGoOut         = false;

	@Override
	public void start() {

		// The discard pile's top card is counted as a hand card so the search can find melds that
		// would use it.
		final Deck tmpDeck = new Deck();
		tmpDeck.join(AIManager.playerHandCards);
		tmpDeck.addBottom(AIManager.discardPile.cards.last());
		AIManager.playerCards = tmpDeck.clone();

		handCards.reset();
		handCards.join(tmpDeck);
		meldedPoints = 0;
		necessaryActions.reset();
		actionBlackThrees = null;
		isTryingToGoOut = false;

		// Any one of three conditions turns on go-out mode: a stock of 8 or fewer cards, a next
		// rival holding 4 or fewer, or rivalNumRedThrees at 3 while playerNumRedThrees is 0.
		if (AIManager.stock.numCards <= 8) {
			isTryingToGoOut = true;
		}

		if (AIManager.nextRivalNumCards <= 4) {
			isTryingToGoOut = true;
		}

		if (AIManager.rivalNumRedThrees == 3 && AIManager.playerNumRedThrees == 0) {
			isTryingToGoOut = true;
		}

		// The list is emptied and hasProcessed lowered before the thread starts, so this search
		// begins with no old candidates.
		AIProcess.actionList.reset();
		AIManager.hasProcessed = false;

		new Thread(AIManager.process).start();
	}

	@Override
	public int decideBuyFrom() {

		// check pile
		if (AIManager.discardPile.numCards == 0) {
			return AIManager.ACTION_BUY_STOCK;
		}
		else if (MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank)
				|| AIManager.discardPile.cards.last().rank == 7) {
			return AIManager.ACTION_BUY_STOCK;
		}
		else if (AIManager.stock.numCards == 0) {

			// Não buscar o baixo se o topo estiver fechado ou se for um três preto
			if (AIManager.isDiscardFrozen || AIManager.discardPile.cards.last().rank == 7) {
				return AIManager.ACTION_BUY_STOCK;
			}
			// With an empty stock, the top card is taken only to add to a team meld of the same
			// mainRank; a meld of 7 or more cards accepts it only when canAddTopCompletedCanasta
			// is set.
			final Card topCard = AIManager.discardPile.cards.last();
			for (int iMeld = 0, sz = AIManager.playerTeamMelds.size(); iMeld < sz; iMeld++) {
				if (AIManager.playerTeamMelds.get(iMeld).meld.mainRank == topCard.rank) {
					if (AIManager.playerTeamMelds.get(iMeld).meld.numCards < 7) {
						AIManager.deck = new Deck(topCard);
						AIManager.meld = AIManager.playerTeamMelds.get(iMeld);
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
					else if (AIManager.canAddTopCompletedCanasta) {
						AIManager.deck = new Deck(topCard);
						AIManager.meld = AIManager.playerTeamMelds.get(iMeld);
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
				}
			}
			return AIManager.ACTION_BUY_STOCK;

		}
		else {

			// Otherwise the candidates are scanned. The first usable one holding the top card
			// becomes targetAction. Other candidates are gathered only while meldedPoints is below
			// minPointsToMeld, to reach the opening minimum.
			targetAction = null;
			if (AIProcess.actionList.numActions > 0) {

				final Card discardTopCard = AIManager.discardPile.cards.last();
				for (int iMove = 0; iMove < AIProcess.actionList.numActions; iMove++) {
					action = AIProcess.actionList.actions[iMove];

					if (action.score < 0) continue;

					if (targetAction == null && action.cards.indexOf(discardTopCard) >= 0) {

						if (!AIManager.canAddTopCompletedCanasta && action.dest != null
								&& action.dest.meld.numCards >= 7) {
							continue;
						}

						// With a frozen pile, the top card must go into a group of at least 3
						// cards that all share its rank.
						if (AIManager.isDiscardFrozen) {
							if (action.cards.numCards < 3) {
								continue;
							}
							final int rank = AIManager.discardPile.cards.last().rank;
							boolean good = true;
							action.cards.startLoop();
							while (action.cards.next()) {
								if (action.cards.card.rank != rank) {
									good = false;
									break;
								}
							}
							if (!good) {
								continue;
							}
						}

						// Unless going out, no candidate with a wild card is accepted while
						// minPointsToMeld is below Points.minPointsMeld2995.
						if (!isTryingToGoOut && AIManager.minPointsToMeld < Points.minPointsMeld2995) {
							boolean good = true;
							action.cards.startLoop();
							while (action.cards.next()) {
								if (MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
									good = false;
									break;
								}
							}
							if (!good) {
								continue;
							}
						}

						if (handCards.hasCards(action.cards)) {

							// Não usar todas as minhas cartas se não for me permitido
							if (!AIManager.canUseAllCards
									&& action.cards.numCards >= handCards.numCards
											+ AIManager.discardPile.numCards - 2) {
								// The limit is hand copy plus pile minus 2. Example: 9 cards in
								// handCards and 5 in the pile give 12, so an action of 12 or more
								// cards is refused unless one canasta is needed to go out and the
								// action has at least 7 cards.
								boolean good = false;
								if (AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7) {
									good = true;
								}
								if (!good) {
									continue;
								}
							}

							targetAction = action;
							// The target's points count toward the opening minimum together with
							// the extra actions gathered below.
							meldedPoints += Points.cardsPoints(action.cards);

							// remove from handCards
							action.cards.startLoop();
							while (action.cards.next()) {
								handCards.remove(action.cards.card);
							}

						}
					}
					else {

						if (meldedPoints < AIManager.minPointsToMeld) {

							// A new meld that holds any rank-7 card is not queued. It is cut down
							// to rank-7 cards whose suit is neither 4 nor 2, and it is kept as
							// actionBlackThrees if at least 3 remain.
							if (action.dest == null) {

								boolean good = true;
								action.cards.startLoop();
								while (action.cards.next()) {
									if (action.cards.card.rank == 7) {
										good = false;
										break;
									}
								}
								if (!good) {
									// manter apenas os três pretos no movimento
									action.cards.startLoop();
									while (action.cards.next()) {
										if (MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
											action.cards.remove(action.cards.card);
										}
										else if (action.cards.card.rank != 7
												|| action.cards.card.suit == 4 || action.cards.card.suit == 2) {
											action.cards.remove(action.cards.card);
										}
									}
									if (action.cards.numCards >= 3) {
										actionBlackThrees = action;
									}
									continue;
								}
							}

							if (handCards.hasCards(action.cards)) {

								// Não usar todas as minhas cartas se não for me permitido
								if (!AIManager.canUseAllCards
										&& action.cards.numCards >= handCards.numCards
												+ AIManager.discardPile.numCards - 2) {
									boolean good = false;
									if (AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7) {
										good = true;
									}
									if (!good) {
										continue;
									}
								}

								meldedPoints += Points.cardsPoints(action.cards);

								// remove from handCards
								action.cards.startLoop();
								while (action.cards.next()) {
									handCards.remove(action.cards.card);
								}
								// Queued extras are played by decideActions once the pile has been
								// taken.
								necessaryActions.add(action);
							}
						}
					}
				}

				// check if I can buy the pile
				if (targetAction != null && meldedPoints >= AIManager.minPointsToMeld) {

					// minScore is 0, but 300 when going out or when the pile is small: 4 or fewer
					// cards with 2 players, 2 or fewer otherwise. Example: 3 players, a 2-card
					// pile and a target score of 250 give ACTION_BUY_STOCK.
					int minScore = 0;
					if (isTryingToGoOut) {
						minScore = 300;
					}
					else if (AIManager.numPlayers == 2) {
						if (AIManager.discardPile.numCards <= 4) {
							minScore = 300;
						}
					}
					else {
						if (AIManager.discardPile.numCards <= 2) {
							minScore = 300;
						}
					}

					if (targetAction.score >= minScore) {
						// The cards and destination meld are handed to AIManager; a null dest
						// means a new meld.
						AIManager.deck = targetAction.cards;
						AIManager.meld = targetAction.dest;
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
					else {
						// If the pile is not taken, the queued extras and the held rank-7 meld are
						// dropped.
						actionBlackThrees = null;
						necessaryActions.reset();
					}
				}
				else {
					actionBlackThrees = null;
					necessaryActions.reset();
				}
			}
			else {
				actionBlackThrees = null;
				necessaryActions.reset();
			}
		}

		return AIManager.ACTION_BUY_STOCK;
	}

	@Override
	public int decideActions() {

		// mustStartProcess marks the calls after the pile was taken. Queued actions are played
		// first, one per call, and then a fresh search is started on the current hand.
		if (AIManager.mustStartProcess) {

			// check if PLAYER has necessaryActions and process them
			if (necessaryActions.numActions > 0) {
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				if (AIManager.meld != null) {
					return AIManager.ACTION_ADD_TO_MELD;
				}
				return AIManager.ACTION_CREATE_MELD;
			}
			else if (AIManager.canUseAllCards && actionBlackThrees != null
					&& AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {

				// The held rank-7 meld is laid only with canUseAllCards set and a hand at most one
				// card larger than it. For example, 3 rank-7 cards in a 4-card hand leave one card
				// to discard.
				AIManager.deck = actionBlackThrees.cards;
				AIManager.meld = actionBlackThrees.dest;
				actionBlackThrees = null;
				return AIManager.ACTION_CREATE_MELD;
			}
			else {
				actionBlackThrees = null;
			}

			// reset data
			AIManager.mustStartProcess = false;
			AIManager.hasProcessed = false;
			AIManager.playerCards = AIManager.playerHandCards.clone();
			handCards.reset();
			handCards.join(AIManager.playerHandCards);
			meldedPoints = 0;
			hasProcessedActions = false;
			necessaryActions.reset();

			// ACTION_WAIT is returned while the new search runs.
			new Thread(AIManager.process).start();
			return AIManager.ACTION_WAIT;
		}

		// process actions
		if (!hasProcessedActions) {
			// Candidates are removed as they are read, so each search's list is used up in a
			// single pass.
			while (AIProcess.actionList.numActions > 0) {
				action = AIProcess.actionList.removeFirst();

				if (action.score < 0) continue;

				if (action.dest == null) {
					boolean good = true;
					action.cards.startLoop();
					while (action.cards.next()) {
						if (action.cards.card.rank == 7) {
							good = false;
							break;
						}
					}
					if (!good) {
						// manter apenas os três pretos no movimento
						action.cards.startLoop();
						while (action.cards.next()) {
							if (MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
								action.cards.remove(action.cards.card);
							}
							else if (action.cards.card.rank != 7 || action.cards.card.suit == 4
									|| action.cards.card.suit == 2) {
								action.cards.remove(action.cards.card);
							}
						}
						if (action.cards.numCards >= 3) {
							actionBlackThrees = action;
						}
						continue;
					}
				}

				// Não usar todas as minhas cartas se não for me permitido
				if (!AIManager.canUseAllCards && action.cards.numCards >= handCards.numCards - 1) {
					// handCards has no pile card here, so the limit is hand size minus 1. With 8
					// cards, an action of 7 or more is refused unless one canasta is needed to go
					// out.
					boolean good = false;
					if (AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7) {
						good = true;
					}
					if (!good) {
						continue;
					}
				}

				if (!isTryingToGoOut) {

					boolean good = true;

					if (AIManager.minPointsToMeld < Points.minPointsMeld2995) {
						action.cards.startLoop();
						while (action.cards.next()) {
							if (MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
								good = false;
								break;
							}
						}
						if (!good) {
							continue;
						}
					}

					// Outside go-out mode, groups under 7 cards are trimmed so fewer cards leave
					// the hand.
					if (action.cards.numCards < 7) {

						boolean badMove = true;

						// Verificar se está adicionando a uma canastra incompleta
						if (action.dest != null && action.dest.meld.numCards < 7
								&& action.cards.numCards + action.dest.meld.numCards >= 7) {
							// verificar o número de cartas que preciso para completar a canastra
							int number = 7 - action.dest.meld.numCards;
							// Only the cards needed to reach 7 are kept. A 5-card meld takes 2 and
							// the rest stay in hand.
							while (action.cards.numCards > number) {
								action.cards.remove(action.cards.last());
							}
							badMove = false;
						}

						// sem jogos da dupla na mesa, aceitar o movimento
						if (badMove && AIManager.playerTeamMelds.size() == 0) {
							badMove = false;
						}

						// verify
						if (badMove) {
							// With 2 players a group needs at least 5 cards and is cut to 3. With
							// more players a new meld follows that rule, while an addition needs 3
							// or more cards and is cut to 2.
							if (AIManager.numPlayers == 2) {
								if (action.cards.numCards < 5) continue;
								while (action.cards.numCards > 3) {
									action.cards.remove(action.cards.last());
								}
							}
							else {
								if (action.dest == null) {
									if (action.cards.numCards < 5) continue;
									while (action.cards.numCards > 3) {
										action.cards.remove(action.cards.last());
									}
								}
								else {
									if (action.cards.numCards <= 2) continue;
									final int sz = action.cards.numCards - 2;
									for (int iRemove = 0; iRemove < sz; iRemove++) {
										action.cards.remove(action.cards.last());
									}
								}
							}
						}
					}
				}

				// A trimmed action is accepted only if handCards still holds all of its cards.
				if (handCards.hasCards(action.cards)) {
					// remove from handCards
					action.cards.startLoop();
					while (action.cards.next()) {
						handCards.remove(action.cards.card);
					}
					meldedPoints += Points.cardsPoints(action.cards);
					necessaryActions.add(action);
				}
			}
			hasProcessedActions = true;
		}

		// Queued actions are played only once their total reaches minPointsToMeld; otherwise play
		// moves on to the rank-7 meld, the empty-hand check, or a discard.
		if (meldedPoints >= AIManager.minPointsToMeld && necessaryActions.numActions > 0) {
			action = necessaryActions.removeFirst();
			AIManager.deck = action.cards;
			AIManager.meld = action.dest;
			if (AIManager.meld != null) {
				return AIManager.ACTION_ADD_TO_MELD;
			}
			return AIManager.ACTION_CREATE_MELD;
		}
		else if (AIManager.canUseAllCards && actionBlackThrees != null
				&& AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {

			AIManager.deck = actionBlackThrees.cards;
			AIManager.meld = actionBlackThrees.dest;
			actionBlackThrees = null;
			return AIManager.ACTION_CREATE_MELD;
		}
		else if (AIManager.playerHandCards.numCards == 0) {
			return AIManager.ACTION_USED_ALL;
		}

		// The state is switched before this call falls through to the discard choice.
		AIManager.state = AIManager.STATE_DISCARD;

		return decideDiscard();
	}

	@Override
	public int decideDiscard() {

		// A single card is discarded without any scoring.
		if (AIManager.playerHandCards.numCards == 1) {
			AIManager.card = AIManager.playerHandCards.first();
			return AIManager.ACTION_DISCARD;
		}

		// catalogar cartas
		cardsToDiscard.reset();
		blackThrees.reset();
		wildCards.reset();

		// The hand is split into wild cards, rank-7 cards and fresh copies of the rest.
		AIManager.playerHandCards.startLoop();
		while (AIManager.playerHandCards.next()) {

			if (MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)) {
				wildCards.addBottom(AIManager.playerHandCards.card);
			}
			else if (AIManager.playerHandCards.card.rank == 7) {
				blackThrees.addBottom(AIManager.playerHandCards.card);
			}
			else {
				cardsToDiscard
						.addBottom(new Card(AIManager.playerHandCards.card.suit, AIManager.playerHandCards.card.rank, 0, 0));
			}
		}

		boolean useWild = false;

		// A wild card is discarded to freeze an unfrozen pile when at least one trigger holds
		// (pile of 8 or more, next rival at 4 or fewer cards, or rivals with more melds than the
		// team, either above 4 or while the team has none and the pile exceeds 4) and 8 or more
		// ordinary cards remain.
		if (!AIManager.isDiscardFrozen && wildCards.numCards > 0) {

			int iDiscardFreeze = 0;

			if (AIManager.discardPile.numCards >= 8) {
				iDiscardFreeze++;
			}
			if (AIManager.nextRivalNumCards <= 4) {
				iDiscardFreeze++;
			}
			if (AIManager.rivalTeamMelds.size() > AIManager.playerTeamMelds.size()) {
				if (AIManager.rivalTeamMelds.size() > 4) {
					iDiscardFreeze++;
				}
				else if (AIManager.playerTeamMelds.size() == 0 && AIManager.discardPile.numCards > 4) {
					iDiscardFreeze++;
				}
			}

			if (iDiscardFreeze > 0 && cardsToDiscard.numCards >= 8) {
				useWild = true;
			}
		}

		if (useWild) {
			// A wild card of rank 6 is preferred; otherwise the first wild card is used.
			wildCards.startLoop();
			while (wildCards.next()) {
				if (wildCards.card.rank == 6) {
					AIManager.card = wildCards.card;
					return AIManager.ACTION_DISCARD;
				}
			}
			AIManager.card = wildCards.first();
			return AIManager.ACTION_DISCARD;
		}

		// With an unfrozen pile of 8 or more, a rank-7 card is discarded; the return happens at
		// the end of the method.
		if (AIManager.discardPile.numCards >= 8 && !AIManager.isDiscardFrozen && blackThrees.numCards > 0) {
			AIManager.card = blackThrees.first();
		}
		else {

			// When the ordinary cards number under 3 and fewer than the wild cards, a wild card is
			// discarded instead.
			if (cardsToDiscard.numCards < wildCards.numCards && cardsToDiscard.numCards < 3) {
				wildCards.startLoop();
				while (wildCards.next()) {
					if (wildCards.card.rank == 6) {
						AIManager.card = wildCards.card;
						return AIManager.ACTION_DISCARD;
					}
				}
				AIManager.card = wildCards.first();
				return AIManager.ACTION_DISCARD;
			}

			// verificar o nível de perigo carta por carta
			cardsToDiscard.startLoop();
			// Base danger by rank: 8 to 11 give 5, 12 to 17 give 10, and 18 gives 20; other ranks
			// keep their starting points.
			while (cardsToDiscard.next()) {

				switch (cardsToDiscard.card.rank) {
					case 8 :
					case 9 :
					case 10 :
					case 11 :
						cardsToDiscard.card.points = 5;
						break;
					case 12 :
					case 13 :
					case 14 :
					case 15 :
					case 16 :
					case 17 :
						cardsToDiscard.card.points = 10;
						break;
					case 18 :
						cardsToDiscard.card.points = 20;
						break;
				}
			}

			// verificar se a dupla dos meus adversários está construindo uma canastra
			for (int mGroup = 0, sz = AIManager.rivalTeamMelds.size(); mGroup < sz; mGroup++) {
				// Each rival meld under 7 cards adds numCards*300/7 to cards of its mainRank. A
				// 5-card meld adds 214 after integer division.
				if (AIManager.rivalTeamMelds.get(mGroup).meld.numCards < 7) {
					cardsToDiscard.startLoop();
					while (cardsToDiscard.next()) {
						if (AIManager.rivalTeamMelds.get(mGroup).meld.mainRank == cardsToDiscard.card.rank) {
							cardsToDiscard.card.points +=
									AIManager.rivalTeamMelds.get(mGroup).meld.numCards * 300 / 7;
						}
					}
				}
			}

			// Each card gains 5 for every other card of its rank, counted up to 2 matches once the
			// team has a meld. Four 9s gain 10 each with a team meld and 15 each without one.
			int maxSimilar = cardsToDiscard.numCards;
			if (AIManager.playerTeamMelds.size() > 0) {
				maxSimilar = 2;
			}

			for (int iCard = 0; iCard < cardsToDiscard.numCards; iCard++) {
				int countSimilar = 0;
				cardsToDiscard.startLoop();
				while (cardsToDiscard.next()) {
					if (cardsToDiscard.get(iCard) != cardsToDiscard.card
							&& cardsToDiscard.get(iCard).rank == cardsToDiscard.card.rank) {

						cardsToDiscard.get(iCard).points += 5;
						if (++countSimilar >= maxSimilar) {
							break;
						}
					}
				}
			}

			cardsToDiscard.sortByPoints(true);
			cardsToDiscard.startLoop();
			while (cardsToDiscard.next());

			// After sorting, a first card above 60 points makes a rank-7 card the discard, if one
			// is held.
			if (cardsToDiscard.numCards > 0 && cardsToDiscard.first().points > 60 && blackThrees.numCards > 0) {
				AIManager.card = blackThrees.first();
				return AIManager.ACTION_DISCARD;
			}

			AIManager.card = null;
			// The copy at getTop is matched to the real hand card with isSame. An unmatched copy
			// is removed and the next one tried, and a random hand card is the last resort once
			// the copies run out.
			while (AIManager.card == null) {
				if (cardsToDiscard.numCards > 0) {
					AIManager.playerHandCards.startLoop();
					while (AIManager.playerHandCards.next()) {
						if (AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop())) {
							AIManager.card = AIManager.playerHandCards.card;
							break;
						}
					}
				}
				if (AIManager.card == null) {
					cardsToDiscard.removeTop();
					if (cardsToDiscard.numCards <= 0) {
						AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
					}
				}
			}
		}
		return AIManager.ACTION_DISCARD;
	}
}
