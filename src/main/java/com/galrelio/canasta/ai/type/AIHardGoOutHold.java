/*
 * Plans one computer turn in a canasta-style card game: whether to buy from the stock or the
 * discard pile, which melds to lay down, and which card to discard. start puts the top discard
 * with the hand, resets the per-turn fields and runs AIManager.process on a new thread.
 * decideBuyFrom then reads the sorted AIProcess.actionList, reserves a target action that uses the
 * top discard plus any further actions needed to reach AIManager.minPointsToMeld, and decides
 * whether the pile is worth taking. decideActions returns one action per call: first the reserved
 * actions, then a go-out plan from AIManager.canGoOut, and otherwise it falls through to
 * decideDiscard. Results go back through AIManager.deck, AIManager.meld and AIManager.card, and
 * the fields carry state between these calls, so start must run before the others.
 */
package com.galrelio.canasta.ai.type;

import com.galrelio.canasta.Points;
import com.galrelio.canasta.ai.AIAction;
import com.galrelio.canasta.ai.AIActionList;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.canasta.ai.AIProcess;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

public class AIHardGoOutHold implements IAIType {
	
	/**
	 * handCards is a working hand that loses cards as actions reserve them, remainingCards
	 * receives the cards left over after the go-out checks, and cardsToDiscard holds cloned
	 * discard candidates whose points get re-weighted.
	 */
	private Deck handCards = new Deck(), remainingCards = new Deck(), cardsToDiscard = new Deck();
	private int meldedPoints;
	/**
	 * targetAction is the action that uses the top discard, and actionBlackThrees is a
	 * stripped-down meld that is held back until the hand is nearly empty.
	 */
	private AIAction action, targetAction, actionBlackThrees;
	private AIActionList necessaryActions = new AIActionList(50), actionsToGoOut = new AIActionList(50);
	/**
	 * Set only during the mustStartProcess pass and kept across later calls, so the rest of the
	 * go-out plan keeps being played.
	 */
	private boolean canGoOut;

	public AIHardGoOutHold() {		
	}

	@Override
	public void start() {
		Deck deck = new Deck();
		// The top discard goes in with the hand so the thread's candidate actions can include it.
		deck.addBottom(AIManager.discardPile.cards.last());
		deck.join(AIManager.playerHandCards);
		AIManager.playerCards = deck.clone();
		
		handCards.reset();
		handCards.join(deck);
		
		meldedPoints = 0;
		necessaryActions.reset();
		actionBlackThrees = null;
		actionsToGoOut.reset();
		AIManager.hasProcessed = false;
		// hasProcessed is cleared before the thread starts, so any true value seen afterwards
		// comes from this run.
		new Thread(AIManager.process).start();
	}
	
	@Override
	public int decideBuyFrom() {		
		int state = AIManager.ACTION_BUY_STOCK;
		// An empty pile, a wild top card or a rank-7 top card means the stock is bought at once.
		if(AIManager.discardPile.numCards == 0 || MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank) || AIManager.discardPile.cards.last().rank == 7) {
			return state;
		}
				
		if(AIManager.stock.numCards == 0) {
			if(AIManager.isDiscardFrozen || AIManager.discardPile.cards.last().rank == 7) {
				return state; 
			}
			
			// With the stock empty, the pile is taken only to extend a team meld of the same main
			// rank that has under 7 cards, or a completed one when canAddTopCompletedCanasta
			// allows it; the first such meld wins.
			Card topDiscard = AIManager.discardPile.cards.last();
			int size = AIManager.playerTeamMelds.size();
			for(int i = 0; i < size; i++) {
				if(AIManager.playerTeamMelds.get(i).meld.mainRank == topDiscard.rank) {
					if(AIManager.playerTeamMelds.get(i).meld.numCards < 7) {
						AIManager.deck = new Deck(topDiscard);
						AIManager.meld = AIManager.playerTeamMelds.get(i);
						state = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
						break;
					}
					
					if(AIManager.canAddTopCompletedCanasta) {
						AIManager.deck = new Deck(topDiscard);
						AIManager.meld = AIManager.playerTeamMelds.get(i);
						state = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
						break;
					}
				}
			}		
		}
		else {
			// meldedPoints is not reset here but in start, so it only accumulates correctly after
			// start has run.
			targetAction = null;
			// Earlier actions in the sorted list claim their cards from handCards first.
			AIProcess.actionList.sort(true);
			if(AIProcess.actionList.numActions > 0) {
				Card discardTopCard = AIManager.discardPile.cards.last();
				boolean continueAction;
				int topCardRank;
				for(int i = 0; i < AIProcess.actionList.numActions; i++) {
					action = AIProcess.actionList.actions[i];
					if(action.score < 0) {
						continue;
					}
					
					// Only the first qualifying action that holds the top discard becomes the
					// target; later ones fall into the other branch.
					if(targetAction == null && action.cards.indexOf(discardTopCard) >= 0) {
						if(!AIManager.canAddTopCompletedCanasta && action.dest != null && action.dest.meld.numCards >= 7) {
							continue;
						}
						
						// A frozen pile requires at least 3 cards, all of the top card's rank.
						if(AIManager.isDiscardFrozen) {
							if(action.cards.numCards < 3) {
								continue;
							}
							
							topCardRank = AIManager.discardPile.cards.last().rank;
							continueAction = true;
							action.cards.startLoop();
							while(action.cards.next()) {
								if(action.cards.card.rank != topCardRank) {
									continueAction = false;
									break;
								}
							}
							if(!continueAction) {
								continue;
							}
						}
						
						// hasCards rejects actions whose cards an earlier action has already
						// reserved.
						if(handCards.hasCards(action.cards)) {							
							if(!AIManager.canUseAllCards) {
								// Actions using almost every card are refused unless they form a
								// canasta and only one is needed to go out; for example, 6 hand
								// cards and a 4-card pile give a threshold of 8, so an 8-card
								// action passes only because 8 is at least 7.
								if(action.cards.numCards >= handCards.numCards + AIManager.discardPile.numCards- 2) {
									boolean canGo = false;
									if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7) {		//IF IT HAS 1 CANASTA TO GO OUT AND THIS MELD IS A CANASTA
										canGo = true;
									}
									if(!canGo) {
										continue;
									}
								}
							}
							
							targetAction = action;
							meldedPoints += Points.cardsPoints(action.cards);
							
							action.cards.startLoop();
							while(action.cards.next()) {
								handCards.remove(action.cards.card);
							}
						}
					}
					else {					
						// Extra actions are gathered only while the total is below the minimum;
						// once it is reached, the rest are ignored.
						if(meldedPoints < AIManager.minPointsToMeld) {
							
							// A new meld containing rank 7 is not queued; it is cut down in place
							// to rank-7 cards of suits other than 4 and 2, and kept when at least
							// 3 cards remain.
							if(action.dest == null) {
								continueAction = true;
								action.cards.startLoop();
								while(action.cards.next()) {
									if(action.cards.card.rank == 7) {
										continueAction = false;
										break;
									}
								}
								if(!continueAction) {
									// das pretas que nao jogar forma um jogo de 3
									action.cards.startLoop();
									while(action.cards.next()) {
										if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
											action.cards.remove(action.cards.card);
										}
										else if(action.cards.card.rank == 7 && action.cards.card.suit != 4 && action.cards.card.suit != 2) {
											continue;
										}
										else {
											action.cards.remove(action.cards.card);
										}
									}
									
									if(action.cards.numCards >= 3) {
										actionBlackThrees = action;
									}
									
									continue;
								}								
							}
							
							if(handCards.hasCards(action.cards)) {						
								if(!AIManager.canUseAllCards) {
									if(action.cards.numCards >= handCards.numCards + AIManager.discardPile.numCards - 2) {
										boolean canGo = false;
										if(AIManager.numCanastasToGoOut == 1 && action.cards.numCards >= 7) {		//IF IT HAS 1 CANASTA TO GO OUT AND THIS MELD IS A CANASTA
											canGo = true;
										}
										if(!canGo) {
											continue;
										}
									}
								}
								
								meldedPoints += Points.cardsPoints(action.cards);
								action.cards.startLoop();
								while(action.cards.next()) {
									handCards.remove(action.cards.card);
								}
								// These are queued in order and played first by decideActions.
								necessaryActions.add(action);
							}
						}
					}
				}
				
				// Without a target or enough points, the reservations are dropped and the stock is
				// bought.
				if(targetAction == null || meldedPoints < AIManager.minPointsToMeld) {
					actionBlackThrees = null;
					necessaryActions.reset();
					return state;
				}
				
				// Once a target exists, a pile of more than 15 cards is always taken.
				if(AIManager.discardPile.numCards > 15) {
					AIManager.deck = targetAction.cards;
					AIManager.meld = targetAction.dest;
					state = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					return state;
				}
				
				boolean doBuyCards;
				int minPointsToGetDiscard = AIManager.numCanastasToGoOut==1? 300 : 50;
				
				if(AIManager.pointsOnDiscard(AIManager.playerHandCards, AIManager.playerTeamMelds) > minPointsToGetDiscard) {
					doBuyCards = true;
				}
				else {		
					//check whether adding discard-pile cards will allow go out					
					handCards.reset();
					handCards.join(AIManager.playerHandCards);
					handCards.join(AIManager.discardPile.cards);
					if(AIManager.canGoOut(handCards, actionsToGoOut, remainingCards)) {
						doBuyCards = true;						
					}
					else {
						// Useful cards are those not left in remainingCards; for example, 12
						// combined cards with 3 left gives 9, and if the hand alone cannot go out
						// and 7 hand cards leave 2 (5 useful), then 5 is less than 9 and the pile
						// is bought.
						int usefulCardsNumber = handCards.numCards - remainingCards.numCards;
						if(!AIManager.canGoOut(AIManager.playerHandCards, actionsToGoOut, remainingCards) && (AIManager.playerHandCards.numCards - remainingCards.numCards) < usefulCardsNumber) {
							doBuyCards = true;
						}
						else {
							doBuyCards = false;
						}
					}
				}
				
				if(doBuyCards) {
					AIManager.deck = targetAction.cards;
					AIManager.meld = targetAction.dest;
					state = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
				}
				else {
					necessaryActions.reset();
					actionBlackThrees = null;
				}
			}
			else {
				necessaryActions.reset();
				actionBlackThrees = null;
			}
		}
		
		return state;
	}

	@Override
	public int decideActions() {
		
		int state = AIManager.ACTION_CREATE_MELD;
				
		// The setup pass runs once per turn, and each call returns at most one action.
		if(AIManager.mustStartProcess) {		
			
			//MELD NECESSARY CARDS TO REACH INITIAL MELD
			if(necessaryActions.numActions > 0) {
				// A null dest means the cards form a new meld instead of joining one.
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
								
				if(AIManager.meld == null) {
					return AIManager.ACTION_CREATE_MELD;
				}
				return AIManager.ACTION_ADD_TO_MELD;
			}	
			
			
			//MELD THE MARKED BLACK THREES WHEN THE HAND IS ALMOST EMPTY
			if(AIManager.canUseAllCards && actionBlackThrees != null && AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards + 1) {
				AIManager.deck = actionBlackThrees.cards;
				AIManager.meld = actionBlackThrees.dest;
				actionBlackThrees = null;
				
				return AIManager.ACTION_CREATE_MELD;
			}
			
			// Clearing the flag means the plan below is built once, and later calls only drain
			// actionsToGoOut.
			AIManager.mustStartProcess = false;
			actionBlackThrees = null;
			
			necessaryActions.reset();
			actionsToGoOut.reset();				
			remainingCards.reset();			
			canGoOut = false;
			AIManager.canGoOut(AIManager.playerHandCards, actionsToGoOut, remainingCards);
			if(actionsToGoOut.numActions > 0) {
				// Going out is accepted when no minimum applies, or when the team has no melds and
				// nothing is left over, or when the plan's cards plus the cards of the melds they
				// join reach the minimum; for example, 40 plus a 30-point meld gives 70, which is
				// at least 50.
				if(AIManager.minPointsToMeld == 0) {
					canGoOut = true;
				}
				else {
					if(AIManager.playerTeamMelds.size() == 0 && remainingCards.numCards == 0) {
						canGoOut = true;
					}					
					
					if(!canGoOut) {				
						meldedPoints = 0;
						int size = actionsToGoOut.numActions;
						for(int i = 0; i < size; i++) {
							action = actionsToGoOut.actions[i];
							meldedPoints += Points.cardsPoints(action.cards);
							if(action.dest != null) {
								meldedPoints += Points.cardsPoints(action.dest.meld.cards);
							}
						}	
						
						if(meldedPoints >= AIManager.minPointsToMeld) {
							canGoOut = true;
						}
					}
				}
			}
		}
		
		
		if(canGoOut && actionsToGoOut.numActions > 0) {
			action = actionsToGoOut.removeFirst();
			AIManager.deck = action.cards;
			AIManager.meld = action.dest;
			
			if(AIManager.meld == null) {
				return AIManager.ACTION_CREATE_MELD;
			}
			state = AIManager.ACTION_ADD_TO_MELD;
		}
		else if(AIManager.playerHandCards.numCards == 0) {
			state = AIManager.ACTION_USED_ALL;
		}
		else {
			AIManager.state = AIManager.STATE_DISCARD;			
			state = decideDiscard();
		}
		
		return state;
	}

	@Override
	public int decideDiscard() {
		
		// Leftovers no longer in the hand are removed one per scan, and the scan restarts after
		// each removal.
		boolean doContinue = true;
		while(doContinue) {
			doContinue = false;
			remainingCards.startLoop();
			while(remainingCards.next()) {
				if(AIManager.playerHandCards.indexOf(remainingCards.card) < 0) {
					doContinue = true;
					remainingCards.remove(remainingCards.card);
					break;
				}
			}
		}
		
		cardsToDiscard.reset();
		
		// When leftovers exist and the minimum is at most Points.minPointsMeld2995, the candidates
		// come from remainingCards; otherwise they are every non-wild hand card.
		if (remainingCards.numCards > 0 && AIManager.minPointsToMeld <= Points.minPointsMeld2995) {
			Deck canastaRank = new Deck();
			remainingCards.startLoop();
			while (remainingCards.next()) {
				if (remainingCards.card.rank == 7)
					continue;
	
				// This counts how many cards of the leftover's rank the rivals could gather: their
				// first meld of that rank, only if it is incomplete, plus this card plus matching
				// cards in the pile; for example, 4 + 1 + 2 = 7 flags the rank.
				int numCards = 0;
				MeldSprite meld = null;
	
				for (int i = 0; i < AIManager.rivalTeamMelds.size(); i++) {
					if (AIManager.rivalTeamMelds.get(i).meld.mainRank == remainingCards.card.rank) {
						if (AIManager.rivalTeamMelds.get(i).meld.numCards < 7)
							meld = AIManager.rivalTeamMelds.get(i);
						break;
					}
				}
	
				if (meld != null) {
					numCards = meld.meld.numCards + 1;
					AIManager.discardPile.cards.startLoop();
					while (AIManager.discardPile.cards.next()) {
						if (AIManager.discardPile.cards.card.rank == remainingCards.card.rank)
							numCards++;
					}
				}
	
				if (numCards >= 7)
					canastaRank.addBottom(remainingCards.card);
			}
	
			// When ranks are flagged and the pile is not frozen, all non-wild hand cards become
			// candidates, and flagged ranks get 300 extra points on the clone.
			if (canastaRank.numCards > 0 && !AIManager.isDiscardFrozen) {
				AIManager.playerHandCards.startLoop();
				while (AIManager.playerHandCards.next()) {
					if (MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))
						continue;
	
					Card card = AIManager.playerHandCards.card.clone();
					if (card != null) {
						canastaRank.startLoop();
						while (canastaRank.next()) {
							if (canastaRank.card.rank == card.rank) {
								card.points += 300;
								break;
							}
						}
						cardsToDiscard.addBottom(card);
					}
				}
			} else {
				remainingCards.startLoop();
				while (remainingCards.next()) {
					cardsToDiscard.addBottom(remainingCards.card.clone());
				}
			}
		}
		else {
			AIManager.playerHandCards.startLoop();
			while(AIManager.playerHandCards.next()) {
				if(MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank)) {
					continue;
				}
				cardsToDiscard.addBottom(AIManager.playerHandCards.card.clone());
			}
		}
		
		int size = AIManager.playerTeamMelds.size();
		
		//ADD EXTRA POINTS CARDS THAT CAN GO ON -TEAM- MELDS
		for(int i = 0; i < size; i++) {
			// Partial team melds that are not rank 7 add numCards*300/7 in integer math, so a
			// 4-card meld adds 171.
			if(AIManager.playerTeamMelds.get(i).meld.numCards < 7 && AIManager.playerTeamMelds.get(i).meld.mainRank != 7) {
				cardsToDiscard.startLoop();
				while(cardsToDiscard.next()) {
					if(AIManager.playerTeamMelds.get(i).meld.mainRank == cardsToDiscard.card.rank) {
						cardsToDiscard.card.points += (AIManager.playerTeamMelds.get(i).meld.numCards * 300 / 7);						
					}
				}
			}
		}
		
		//ADD EXTRA POINTS CARDS THAT CAN GO ON -RIVAL- MELDS
		size = AIManager.rivalTeamMelds.size();
		// Each incomplete rival meld of the same rank adds 2.
		for(int i = 0; i < size; i++) {
			if(AIManager.rivalTeamMelds.get(i).meld.numCards < 7) {
				cardsToDiscard.startLoop();
				while(cardsToDiscard.next()) {
					if(AIManager.rivalTeamMelds.get(i).meld.mainRank == cardsToDiscard.card.rank) {
						cardsToDiscard.card.points += 2;						
					}
				}
			}
		}
		
		//ADD POINTS CARDS THAT CAN FORM NEW MELDS
		for(int i = 0; i < cardsToDiscard.numCards; i++) {
			cardsToDiscard.startLoop();
			while(cardsToDiscard.next()) {
				if(cardsToDiscard.get(i) != cardsToDiscard.card && cardsToDiscard.get(i).rank == cardsToDiscard.card.rank) {
					if(cardsToDiscard.get(i).rank == 7) {
						cardsToDiscard.get(i).points += 5;
					}
					else {
						cardsToDiscard.get(i).points += 10;
					}
				}
			}
		}
		
		// The top card after sorting is tried first; it is matched back to the real hand card with
		// isSame, and non-matching tops are dropped.
		cardsToDiscard.sortByPoints(true);
		
		AIManager.card = null;
		
		out:
		while(AIManager.card == null) {
			if(cardsToDiscard.numCards > 0) {
				AIManager.playerHandCards.startLoop();
				while(AIManager.playerHandCards.next()) {
					if(AIManager.playerHandCards.card.isSame(cardsToDiscard.getTop())) {
						AIManager.card = AIManager.playerHandCards.card;
						break out;
					}
				}
			}
			
			if(AIManager.card == null) { 
				cardsToDiscard.removeTop();
				if(cardsToDiscard.numCards <= 0) {
					// When every candidate has been dropped, a random hand card is discarded.
					AIManager.card = AIManager.playerHandCards.get((int)(Math.random()*AIManager.playerHandCards.numCards));
				}
			}
		}		
		
		return AIManager.ACTION_DISCARD;
	}

}
