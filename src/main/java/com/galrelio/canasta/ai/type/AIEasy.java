/*
 * Plays an easy computer turn from the candidate actions in AIProcess.actionList. start snapshots
 * the hand plus the top discard card, then launches AIManager.process on a new thread.
 * decideBuyFrom picks the stock or the discard pile and queues the actions that earn the minimum
 * meld points. decideActions then returns one queued play per call and restarts processing when
 * AIManager.mustStartProcess is set, before falling through to decideDiscard. handCards,
 * meldedPoints, necessaryActions and actionBlackThrees carry state between these calls, and the
 * chosen cards and meld are handed back through AIManager.deck and AIManager.meld.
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

public class AIEasy implements IAIType {
	

	
	/**
	 * Cards not yet claimed by a chosen action. Removing claimed cards stops two queued actions
	 * from sharing a card.
	 */
	private Deck handCards;
	private int meldedPoints;
	/**
	 * Actions queued to be played one per decideActions call, in the order they were chosen.
	 */
	private AIActionList necessaryActions;
	
	
	/**
	 * Set once actionList has been drained for the current processing run, so it is not scanned
	 * twice.
	 */
	private boolean hasProcessedActions;
	/**
	 * actionBlackThrees holds a new group trimmed to rank-7 cards, kept aside because it never
	 * counts toward meldedPoints.
	 */
	private AIAction action, actionBlackThrees;
	private AIAction targetAction;
	
	
	
	public AIEasy() {
		handCards = new Deck();
		necessaryActions = new AIActionList(50);
		
		hasProcessedActions = false;
	}
	
	
	
	
	@Override
	public void start() {
		Deck cards = new Deck();
		// The top discard card is included so actions built from these cards can use it;
		// playerCards gets its own clone.
		cards.addBottom(AIManager.discardPile.cards.last());
		cards.join(AIManager.playerHandCards);
		AIManager.playerCards = cards.clone();
		handCards.reset();
		handCards.join(cards);
		meldedPoints = 0;
		necessaryActions.reset();
		actionBlackThrees = null;
		
		
		AIManager.hasProcessed = false;
		(new Thread(AIManager.process)).start();
	}
	
	@Override
	public int decideBuyFrom() {
		// An empty pile, or a wild or rank-7 top card, always means drawing from stock.
		if(AIManager.discardPile.numCards == 0 || 
				MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank) || AIManager.discardPile.cards.last().rank == 7) {
			return AIManager.ACTION_BUY_STOCK;
		}
		
		// With the stock empty, the discard is taken only unfrozen and only to drop its top card
		// on a team meld of the same mainRank. A meld of 7+ cards qualifies only when
		// canAddTopCompletedCanasta is set; otherwise the next meld is tried.
		if(AIManager.stock.numCards == 0) {
			if(!AIManager.isDiscardFrozen && AIManager.discardPile.cards.last().rank != 7) {
				Card card = AIManager.discardPile.cards.last();
				for(int i=0, lenght=AIManager.playerTeamMelds.size(); i<lenght; i++) {
					if(AIManager.playerTeamMelds.get(i).meld.mainRank == card.rank) {
						
						if(AIManager.playerTeamMelds.get(i).meld.numCards >= 7) {
							if(AIManager.canAddTopCompletedCanasta) {
								AIManager.deck = new Deck(card);
								AIManager.meld = AIManager.playerTeamMelds.get(i);
								return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
							}
							continue;
						}
						
						AIManager.deck = new Deck(card);
						AIManager.meld = AIManager.playerTeamMelds.get(i);
						return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
				}
			}
			return AIManager.ACTION_BUY_STOCK;
		}
		

		targetAction = null;
		if(AIProcess.actionList.numActions > 0) {
			boolean broke, hasNecessary;
			Card topCard;
			topCard = AIManager.discardPile.cards.last();
			for(int i=0; i<AIProcess.actionList.numActions; i++) {
				
				// Actions with a negative score are never used.
				action = AIProcess.actionList.actions[i];
				if(action.score < 0) {
					continue;
				}
				// The first valid action holding the top discard card becomes the target. Until
				// meldedPoints reaches the minimum, other actions are queued as extra plays.
				if(targetAction == null && action.cards.indexOf(topCard) >= 0) {
					
					if(!AIManager.canAddTopCompletedCanasta) {
						if(action.dest != null && action.dest.meld.numCards >= 7) {
							continue;
						}
					}
					
					if(AIManager.isDiscardFrozen) {
						// When frozen, only actions of 3+ cards, all the top card's rank, can take
						// the pile.
						if(action.cards.numCards < 3) {
							continue;
						}
						int rank = AIManager.discardPile.cards.last().rank;
						broke = false;
						action.cards.startLoop();
						while(action.cards.next()) {
							if(action.cards.card.rank != rank) {
								broke = true;
								break;
							}
						}
						if(broke) {
							continue;
						}
					}
					
					
					if(!handCards.hasCards(action.cards)) {
						continue;
					}
					
					
					
					if(!AIManager.canUseAllCards) {
						hasNecessary = false;
						if(AIManager.numCanastasToGoOut == 1) {
							if(action.cards.numCards >= 7) {
								hasNecessary = true;
							}
						}
						if(!hasNecessary) {
							// Unless canUseAllCards, an action must leave cards behind. Example: 8
							// hand cards and 5 in the pile give a limit of 11, so actions of 11+
							// cards are skipped, unless one canasta is needed and the action has
							// 7+ cards.
							if(action.cards.numCards >= handCards.numCards+AIManager.discardPile.numCards-2) {
								continue;
							}
						}
					}
					targetAction = action;
					meldedPoints += Points.cardsPoints(targetAction.cards);
					targetAction.cards.startLoop();
					while(targetAction.cards.next()) {
						handCards.remove(targetAction.cards.card);
					}
					
				} else if(meldedPoints < AIManager.minPointsToMeld) {
					// A new group holding any rank-7 card is trimmed in place to rank-7 cards of
					// suits other than 4 and 2. It is kept as actionBlackThrees if 3+ remain and
					// is never counted toward the points.
					if(action.dest == null) {
						
						broke = true;
						action.cards.startLoop();
						while(action.cards.next()) {
							if(action.cards.card.rank == 7) {
								broke = false;
								break;
							}
						}
						
						if(!broke) {
							
							// Keep only the rank 7 cards of suits other than 4 and 2
							action.cards.startLoop();
							while(action.cards.next()) {
								if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
									action.cards.remove(action.cards.card);
								} else if(action.cards.card.rank != 7 || action.cards.card.suit == 4 || action.cards.card.suit == 2) {
									action.cards.remove(action.cards.card);
								}
							}
							if(action.cards.numCards >= 3) {
								actionBlackThrees = action;
							}
							continue;
						}
					}
					
					
					if(!handCards.hasCards(action.cards)) {
						continue;
					}
					
					
					
					if(!AIManager.canUseAllCards) {
						hasNecessary = false;
						if(AIManager.numCanastasToGoOut == 1) {
							if(action.cards.numCards >= 7) {
								hasNecessary = true;
							}
						}
						if(!hasNecessary) {
							if(action.cards.numCards >= handCards.numCards+AIManager.discardPile.numCards-2) {
								continue;
							}
						}
					}
					meldedPoints += Points.cardsPoints(action.cards);
					
					action.cards.startLoop();
					while(action.cards.next()) {
						handCards.remove(action.cards.card);
					}
					
					necessaryActions.add(action);
				}
			}
			// Without a target or enough points, the queue and actionBlackThrees are cleared and
			// stock is drawn.
			if(targetAction == null || meldedPoints < AIManager.minPointsToMeld) {
				actionBlackThrees = null;
				necessaryActions.reset();
				return AIManager.ACTION_BUY_STOCK;
			}
			
			AIManager.deck = targetAction.cards;
			AIManager.meld = targetAction.dest;
			return AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
		}
		actionBlackThrees = null;
		necessaryActions.reset();
		return AIManager.ACTION_BUY_STOCK;
	}

	@Override
	public int decideActions() {
		boolean broke, hasNecessary;
		
		// Queued plays from the buy decision go out first, one per call, with ADD_TO_MELD if there
		// is a destination and CREATE_MELD if not. Then the state is reset and processing restarts
		// on the new hand, returning ACTION_WAIT.
		if(AIManager.mustStartProcess) {

			if(necessaryActions.numActions > 0) {
				action = necessaryActions.removeFirst();
				AIManager.deck = action.cards;
				AIManager.meld = action.dest;
				
				if(AIManager.meld != null) {
					return AIManager.ACTION_ADD_TO_MELD;
				}
				return AIManager.ACTION_CREATE_MELD;
			}
			
			if(AIManager.canUseAllCards && actionBlackThrees != null) {
				// The held group is played only if at most one card would remain. Example: 3
				// trimmed cards and a hand of 4 qualifies.
				if(AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards+1) {
					AIManager.deck = actionBlackThrees.cards;
					AIManager.meld = actionBlackThrees.dest;
					actionBlackThrees = null;
					return AIManager.ACTION_CREATE_MELD;
				}
			}
			
			actionBlackThrees = null;
			AIManager.mustStartProcess = false;
			AIManager.hasProcessed = false;
			AIManager.playerCards = AIManager.playerHandCards.clone();
			handCards.reset();
			handCards.join(AIManager.playerHandCards);
			meldedPoints = 0;
			hasProcessedActions = false;
			necessaryActions.reset();

			(new Thread(AIManager.process)).start();
			return AIManager.ACTION_WAIT;
		}
		
		if(!hasProcessedActions) {

			// Drains actionList with the same filters as decideBuyFrom. Here the size limit is
			// handCards.numCards - 1, because no pile is taken. Example: 6 cards skip actions of
			// 5+.
			while(AIProcess.actionList.numActions > 0) {
				action = AIProcess.actionList.removeFirst();
				
				if(action.score < 0) {
					continue;
				}
				if(action.dest == null) {
					
					broke = true;
					action.cards.startLoop();
					while(action.cards.next()) {
						if(action.cards.card.rank == 7) {
							broke = false;
							break;
						}
					}
					if(!broke) {
						
						// Keep only the rank 7 cards of suits other than 4 and 2
						action.cards.startLoop();
						while(action.cards.next()) {
							if(MeldsOnTable.WILD_RANKS.contains(action.cards.card.rank)) {
								action.cards.remove(action.cards.card);
							} else if(action.cards.card.rank != 7 || action.cards.card.suit == 4 || action.cards.card.suit == 2) {
								action.cards.remove(action.cards.card);
							}
						}
						if(action.cards.numCards >= 3) {
							actionBlackThrees = action;
						}
						continue;
					}
				}
				
				
				if(!handCards.hasCards(action.cards)) {
					continue;
				}
				
				
				
				if(!AIManager.canUseAllCards) {
					hasNecessary = false;
					if(AIManager.numCanastasToGoOut == 1) {
						if(action.cards.numCards >= 7) {
							hasNecessary = true;
						}
					}
					if(!hasNecessary) {
						if(action.cards.numCards >= handCards.numCards-1) {
							continue;
						}
					}
				}
				action.cards.startLoop();
				while(action.cards.next()) {
					handCards.remove(action.cards.card);
				}
				
				meldedPoints += Points.cardsPoints(action.cards);
				
				necessaryActions.add(action);
			}
			
			hasProcessedActions = true;
		}
		
		// Queued plays are returned only once their total reaches minPointsToMeld. Otherwise the
		// turn goes to a possible actionBlackThrees play, ACTION_USED_ALL on an empty hand, or
		// discarding.
		if(meldedPoints < AIManager.minPointsToMeld || necessaryActions.numActions <= 0) {
			

			if(AIManager.canUseAllCards && actionBlackThrees != null) {
				if(AIManager.playerHandCards.numCards <= actionBlackThrees.cards.numCards+1) {
					AIManager.deck = actionBlackThrees.cards;
					AIManager.meld = actionBlackThrees.dest;
					actionBlackThrees = null;
					return AIManager.ACTION_CREATE_MELD;
				}
			}
			

			if(AIManager.playerHandCards.numCards == 0) {
				return AIManager.ACTION_USED_ALL;
			}
		} else {

			action = necessaryActions.removeFirst();
			AIManager.deck = action.cards;
			AIManager.meld = action.dest;
			
			if(AIManager.meld != null) {
				return AIManager.ACTION_ADD_TO_MELD;
			}
			return AIManager.ACTION_CREATE_MELD;
		}
		// Switches state and returns the discard choice directly in the same call.
		AIManager.state = AIManager.STATE_DISCARD;
		return decideDiscard();
	}

	@Override
	public int decideDiscard() {
		// A lone card is always the discard.
		if(AIManager.playerHandCards.numCards == 1) {
			AIManager.card = AIManager.playerHandCards.first();
			return AIManager.ACTION_DISCARD;
		}
		
		// Half the time the first non-wild card in hand order is discarded. A hand of only wild
		// cards falls through to the random pick.
		if(Math.random() < 0.5) {
			for(int i=0, numCards=AIManager.playerHandCards.numCards; i<numCards; i++) {
				if(!MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.get(i).rank)) {
					AIManager.card = AIManager.playerHandCards.get(i);
					return AIManager.ACTION_DISCARD;
				}
			}
		}
		
		AIManager.card = null;
		// Repeats the random pick whenever get returns null.
		while(AIManager.card == null) {
			AIManager.card = AIManager.playerHandCards.get((int)(Math.random()*AIManager.playerHandCards.numCards));
		}
		return AIManager.ACTION_DISCARD;
	}
}
