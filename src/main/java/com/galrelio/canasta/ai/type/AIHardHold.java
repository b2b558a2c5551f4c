/*
 * Plays one AI turn of a Canasta game as a series of decisions that read and write shared static
 * state in AIManager and AIProcess. start() builds the candidate hand, resets the turn state and
 * launches the AIManager.process thread, which fills AIProcess.actionList with scored meld
 * actions. decideBuyFrom() chooses between stock and discard, and while judging the discard it may
 * queue melds in necessaryActions. decideActions() then hands those melds out one per call through
 * AIManager.deck and AIManager.meld, restarts the process thread when asked, and finally falls
 * through to decideDiscard(). Each method returns an AIManager action code and leaves the chosen
 * cards, meld or card in AIManager fields for the caller to apply.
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
 * Defines an Artificial Intelligence
 * 
 */
public class AIHardHold implements IAIType
{
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private AIAction action;
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private AIAction actionBlackThrees;
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private int meldedPoints;
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private AIAction targetAction;
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private Deck handCards = new Deck();
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private AIActionList necessaryActions = new AIActionList(50);
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private boolean hasProcessedActions = false;
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private Deck cardsToDiscard = new Deck();
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private Deck blackThrees = new Deck();
	/**
	 * Used locally to avoid repetition of instructions.
	 */
	private Deck wildCards = new Deck();
	
	/**
	 * Starts the AIHard.
	 * 
	 */
	public void start()
	{
		// The candidate set is the hand plus the discard top, so the process thread can plan melds
		// that use the top card. It is cloned into AIManager.playerCards for the thread and copied
		// into handCards, from which later steps remove the cards each accepted action reserves.
		// The top card is read without a size check, so start() expects a non-empty discard pile.
		Deck tCards = new Deck();
		tCards.join(AIManager.playerHandCards);
		tCards.addBottom(AIManager.discardPile.cards.last());
		AIManager.playerCards = tCards.clone();
		this.handCards.reset();
		this.handCards.join(tCards);
		this.meldedPoints = 0;
		this.necessaryActions.reset();
		this.actionBlackThrees = null;
			
		// The list is cleared and hasProcessed lowered before the thread starts, so this run's
		// results do not mix with actions left from the previous turn.
		AIProcess.actionList.reset();
		AIManager.hasProcessed = false;
		new Thread(AIManager.process).start();
	}
	/**
	 * Determines whether the card on the discard pile is worth buying.
	 * 
	 * @return		The return action, 6 to buy from the stock or
	 *          	7 to buy from the discard pile.
	 */
	public int decideBuyFrom()
	{
		// The stock is the default. Each branch below that switches to a discard buy also sets
		// AIManager.deck and AIManager.meld for the caller.
		int action = AIManager.ACTION_BUY_STOCK;

		// If the discard is empty, chooses to buy from the stock.
		if (AIManager.discardPile.numCards == 0)
			action = AIManager.ACTION_BUY_STOCK;
		else if ( (MeldsOnTable.WILD_RANKS.contains(AIManager.discardPile.cards.last().rank))
				 || (AIManager.discardPile.cards.last().rank == 7) )
			// If the card on the discard pile is a wild card or a three black, chooses to buy from the stock.
			action = AIManager.ACTION_BUY_STOCK;
		else if (AIManager.stock.numCards == 0)
		{
			// With an empty stock, the only discard buy is adding the top card alone to an
			// own-team meld of the same main rank. A meld under 7 cards qualifies; a meld of 7 or
			// more qualifies only when canAddTopCompletedCanasta is set. The first matching meld
			// wins.
			if ( (!AIManager.isDiscardFrozen) && (AIManager.discardPile.cards.last().rank != 7) )
			{
				Card cardTop = AIManager.discardPile.cards.last();
				int numMelds = AIManager.playerTeamMelds.size();

				for (int i = 0; i < numMelds; i++)
				{
					if (AIManager.playerTeamMelds.get(i).meld.mainRank == cardTop.rank)
						if (AIManager.playerTeamMelds.get(i).meld.numCards < 7)
						{
							AIManager.deck = new Deck(cardTop);
							AIManager.meld = AIManager.playerTeamMelds.get(i);
							action = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;

							break;
						}
						else if (AIManager.canAddTopCompletedCanasta)
						{
							AIManager.deck = new Deck(cardTop);
							AIManager.meld = AIManager.playerTeamMelds.get(i);
							action = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;

							break;
						}
				}
			}
		}
		else
		{
			// The process thread's actions are scanned in list order. The first usable action
			// holding the top card becomes targetAction, and other actions are queued while they
			// are needed to reach minPointsToMeld.
			this.targetAction = null;

			if (AIProcess.actionList.numActions > 0)
			{
				Card cardTop = AIManager.discardPile.cards.last();

				for (int i = 0; i < AIProcess.actionList.numActions; i++)
				{
					this.action = AIProcess.actionList.actions[i];

					// Actions with a negative score are skipped, here and in decideActions.
					if (this.action.score < 0)
						continue;
					
					// After targetAction is set, later actions holding the top card fall through
					// to the queuing branch below. If a candidate fails a filter, targetAction
					// stays null and the next candidate is tried.
					if ((this.targetAction == null) && (this.action.cards.indexOf(cardTop) >= 0))
					{
						if ( (!AIManager.canAddTopCompletedCanasta) && (this.action.dest != null) && (this.action.dest.meld.numCards >= 7) )
							continue;
						else if (AIManager.isDiscardFrozen)
						{
							// On a frozen pile the action must use at least 3 cards, all of the
							// top card's rank.
							if (this.action.cards.numCards < 3)
								continue;
							else
							{
								int topRank = AIManager.discardPile.cards.last().rank;
								boolean allCardsOk = true;
								
								this.action.cards.startLoop();
								while (this.action.cards.next())
								{
									if (this.action.cards.card.rank != topRank)
									{
										allCardsOk = false;
										break;
									}
								}
								
								if (!allCardsOk)
									continue;
							}
						}

						// Below the Points.minPointsMeld2995 threshold, an action containing any
						// wild rank cannot be the target.
						if (AIManager.minPointsToMeld < Points.minPointsMeld2995)
						{
							boolean hasWilds = false;

							this.action.cards.startLoop();
							while (this.action.cards.next())
								if (MeldsOnTable.WILD_RANKS.contains(this.action.cards.card.rank))
								{
									hasWilds = true;
									break;
								}
							
							if (hasWilds)
								continue;
						}

						// The action must use only cards still free in handCards. Unless
						// canUseAllCards is set, or it builds 7 or more cards when one canasta
						// remains to go out, it must leave part of the hand. Example: with 9 free
						// cards and a 5-card discard pile, actions of up to 11 cards pass, since 9
						// + 5 - 2 = 12.
						if (this.handCards.hasCards(this.action.cards))
							if ( (AIManager.canUseAllCards) || (this.action.cards.numCards < (this.handCards.numCards + AIManager.discardPile.numCards - 2)) ||
								((AIManager.numCanastasToGoOut == 1) && (this.action.cards.numCards >= 7)) )
							{
								this.targetAction = this.action;
								// Removing the cards from handCards keeps later actions from
								// reserving them again.
								this.meldedPoints += Points.cardsPoints(this.action.cards);

								this.action.cards.startLoop();
								while (this.action.cards.next())
									this.handCards.remove(this.action.cards.card);
							}
						
						// This branch never queues the action; only targetAction carries it.
						continue;
					}
					else if (this.meldedPoints < AIManager.minPointsToMeld)
					{
						// Other actions are considered only while the points gathered are still
						// below minPointsToMeld.
						if (this.action.dest == null)
						{
							// A new meld containing rank 7 cards is cut down in place to its rank
							// 7 cards, without suits 4 and 2. It is kept as actionBlackThrees if
							// at least 3 cards remain and never adds to meldedPoints.
							boolean hasBlackThrees = false;

							this.action.cards.startLoop();
							while (this.action.cards.next())
								if (this.action.cards.card.rank == 7)
								{
									hasBlackThrees = true;
									break;
								}

							if (hasBlackThrees)
							{
								this.action.cards.startLoop();
								while (this.action.cards.next())
									if (MeldsOnTable.WILD_RANKS.contains(this.action.cards.card.rank))
										this.action.cards.remove(this.action.cards.card);
									else if ((this.action.cards.card.rank != 7) || (this.action.cards.card.suit == 4) || (this.action.cards.card.suit == 2))
										this.action.cards.remove(this.action.cards.card);
									
								if (this.action.cards.numCards >= 3)
									this.actionBlackThrees = this.action;

								continue;
							}
						}

						// The same fit test as for the target. An action that passes is queued so
						// decideActions can play it after the buy.
						if (this.handCards.hasCards(this.action.cards))
							if ( (AIManager.canUseAllCards) || (this.action.cards.numCards < (this.handCards.numCards + AIManager.discardPile.numCards - 2)) ||
								((AIManager.numCanastasToGoOut == 1) && (this.action.cards.numCards >= 7)) )
							{
								this.meldedPoints += Points.cardsPoints(this.action.cards);

								this.action.cards.startLoop();
								while (this.action.cards.next())
									this.handCards.remove(this.action.cards.card);
								
								this.necessaryActions.add(this.action);
							}
					}
				}

				// The discard is bought only if a target was found and the reserved melds reach
				// the minimum.
				if ( (this.targetAction != null) && (this.meldedPoints >= AIManager.minPointsToMeld) )
				{
					// limit is 300 only when minPointsToMeld is 0 and the pile is small: at most 4
					// cards with two players, at most 2 otherwise. In every other case it is 0.
					int limit = 0;
					
					if (AIManager.numPlayers == 2)
					{
						if ( (AIManager.discardPile.numCards <= 4) && (AIManager.minPointsToMeld == 0) )
							limit = 300;
					}
					else if ( (AIManager.discardPile.numCards <= 2) && (AIManager.minPointsToMeld == 0) )
						limit = 300;
					
					if (AIManager.pointsOnDiscard(AIManager.playerTeamMelds) >= limit)
					{
						// deck is the action's own card deck, which still holds the top card. meld
						// is its destination; null means a new meld, as decideActions reads it.
						AIManager.deck = this.targetAction.cards;
						AIManager.meld = this.targetAction.dest;

						action = AIManager.ACTION_BUY_DISCARD_MELD_TOP_CARD;
					}
					else
					{
						// Without a buy, the queued melds and the rank 7 action are discarded so
						// decideActions does not play them.
						this.actionBlackThrees = null;
						this.necessaryActions.reset();
					}
				}
				else
				{
					this.actionBlackThrees = null;
					this.necessaryActions.reset();
				}
			}
			else
			{
				// The process thread produced no actions, so nothing is planned and the stock
				// stays chosen.
				this.actionBlackThrees = null;
				this.necessaryActions.reset();
			}
		}
		
		return action;
	}
	
	/**
	 * Decides what turn actions are most important to the game.
	 * 
	 * @return		returns the action that needs to be performed
	 */
	public int decideActions()
	{
		int action = AIManager.ACTION_CREATE_MELD;
		
		// Starts a new process.
		if (AIManager.mustStartProcess)
		{
			// Queued actions are played first, one per call; a non-null destination means adding
			// to a meld.
			if (this.necessaryActions.numActions > 0)
			{
				this.action = this.necessaryActions.removeFirst();
				AIManager.deck = this.action.cards;
				AIManager.meld = this.action.dest;
				action = (AIManager.meld != null) ? AIManager.ACTION_ADD_TO_MELD : AIManager.ACTION_CREATE_MELD;
			}
			else
			{
				// The rank 7 meld is played only when all cards may be used and at most one card
				// would stay in hand. Example: a 3-card meld needs a hand of 4 or fewer. The
				// default create-meld code fits because such actions always have a null
				// destination.
				if ( (AIManager.canUseAllCards) && (this.actionBlackThrees != null) && (AIManager.playerHandCards.numCards <= (this.actionBlackThrees.cards.numCards + 1)) )
				{
					AIManager.deck = this.actionBlackThrees.cards;
					AIManager.meld = this.actionBlackThrees.dest;
					this.actionBlackThrees = null;
				}
				else
				{
					// Otherwise the turn state is rebuilt from the current hand, without the
					// discard top, and the thread restarted. Clearing mustStartProcess sends the
					// next calls to the branch that reads the new results.
					this.actionBlackThrees = null;
					AIManager.mustStartProcess = false;
					AIManager.hasProcessed = false;
					AIManager.playerCards = AIManager.playerHandCards.clone();
					this.handCards.reset();
					this.handCards.join(AIManager.playerHandCards);
					this.meldedPoints = 0;
					this.hasProcessedActions = false;
					this.necessaryActions.reset();
					new Thread(AIManager.process).start();
					action = AIManager.ACTION_WAIT;
				}
			}
		}
		else
		{
			// The action list is turned into necessaryActions once, emptying the list as it goes;
			// hasProcessedActions stops later calls from doing this again.
			if (!this.hasProcessedActions)
			{
				while (AIProcess.actionList.numActions > 0)
				{
					this.action = AIProcess.actionList.removeFirst();
					
					if (this.action.score < 0)
						continue;

					if (this.action.dest == null)
					{
						boolean hasBlackThrees = false;

						this.action.cards.startLoop();
						while (this.action.cards.next())
							if (this.action.cards.card.rank == 7)
							{
								hasBlackThrees = true;
								break;
							}

						if (hasBlackThrees)
						{
							this.action.cards.startLoop();
							while (this.action.cards.next())
								if (MeldsOnTable.WILD_RANKS.contains(this.action.cards.card.rank))
									this.action.cards.remove(this.action.cards.card);
								else if ((this.action.cards.card.rank != 7) || (this.action.cards.card.suit == 4) || (this.action.cards.card.suit == 2))
									this.action.cards.remove(this.action.cards.card);
							
							if (this.action.cards.numCards >= 3)
								this.actionBlackThrees = this.action;

							continue;
						}
					}
					
					// Without canUseAllCards, an action needing all free cards but one, or more,
					// is skipped unless it builds 7 or more cards with one canasta left to go out.
					// Example: with 6 free cards, actions of 5 or more are skipped.
					if ( (!AIManager.canUseAllCards) && (this.action.cards.numCards >= (this.handCards.numCards - 1)) )
						if ((AIManager.numCanastasToGoOut == 1) && (this.action.cards.numCards >= 7))
							;
						else
							continue;
					
					boolean hasWilds = false;
					
					// Below the Points.minPointsMeld2995 threshold, an action with any wild rank
					// is dropped entirely by the block below.
					if (AIManager.minPointsToMeld < Points.minPointsMeld2995)
					{
						this.action.cards.startLoop();
						while (this.action.cards.next())
							if (MeldsOnTable.WILD_RANKS.contains(this.action.cards.card.rank))
							{
								hasWilds = true;
								break;
							}
					}
					
					if (!hasWilds)
					{
						// Actions under 7 cards are trimmed from the end. One that brings an own
						// meld to 7 keeps exactly the missing count; a 5-card meld offered 4 cards
						// keeps 2.
						if (this.action.cards.numCards < 7)
						{
							boolean hasOk = false;

							if ( (this.action.dest != null) && (this.action.dest.meld.numCards < 7) && ((this.action.cards.numCards + this.action.dest.meld.numCards) >= 7) )
							{
								int toKeep = 7 - this.action.dest.meld.numCards;
								
								while (this.action.cards.numCards > toKeep)
									this.action.cards.remove(this.action.cards.last());

								hasOk = true;
							}

							// Before the team has any meld, short actions are kept whole.
							if ((!hasOk) && (AIManager.playerTeamMelds.size() == 0))
								hasOk = true;
							
							if (!hasOk)
							{
								// Otherwise, with two players, an action needs at least 5 cards
								// and is cut to 3.
								if (AIManager.numPlayers == 2)
								{
									if (this.action.cards.numCards < 5)
										continue;
									else
									{
										while (this.action.cards.numCards > 3)
											this.action.cards.remove(this.action.cards.last());
									}
								}
								else
								{
									// With more players, a new meld needs at least 5 cards and is
									// cut to 3. An addition needs at least 3 and is cut to 2; for
									// example, 4 cards lose 2.
									if (this.action.dest == null)
									{
										if (this.action.cards.numCards < 5)
											continue;
										else
										{
											while (this.action.cards.numCards > 3)
												this.action.cards.remove(this.action.cards.last());
										}
									}
									else
									{
										if (this.action.cards.numCards <= 2)
											continue;
										else
										{
											int toCut = this.action.cards.numCards - 2;
											
											for (int i = 0; i < toCut; i++)
												this.action.cards.remove(this.action.cards.last());
										}
									}
								}
							}
						}

						// A trimmed action is queued only if its cards are still free; its cards
						// are then reserved and its points counted.
						if (this.handCards.hasCards(this.action.cards))
						{
							this.action.cards.startLoop();
							while (this.action.cards.next())
								this.handCards.remove(this.action.cards.card);

							this.meldedPoints += Points.cardsPoints(this.action.cards);
							this.necessaryActions.add(this.action);
						}
					}
				}

				this.hasProcessedActions = true;
			}
			
			// meldedPoints also holds points reserved during decideBuyFrom. Queued melds are
			// played only once the total reaches the minimum; otherwise the rank 7 meld, going out
			// or a discard follows.
			if ( (this.meldedPoints >= AIManager.minPointsToMeld) && (this.necessaryActions.numActions > 0) )
			{
				this.action = this.necessaryActions.removeFirst();
				AIManager.deck = this.action.cards;
				AIManager.meld = this.action.dest;
				action = (AIManager.meld != null) ? AIManager.ACTION_ADD_TO_MELD : AIManager.ACTION_CREATE_MELD;
			}
			else
			{
				if ( (AIManager.canUseAllCards) && (this.actionBlackThrees != null) && (AIManager.playerHandCards.numCards <= (this.actionBlackThrees.cards.numCards + 1)) )
				{
					AIManager.deck = this.actionBlackThrees.cards;
					AIManager.meld = this.actionBlackThrees.dest;
					this.actionBlackThrees = null;
				}
				else
				{
					if (AIManager.playerHandCards.numCards == 0)
						// No cards left in hand to discard.
						action = AIManager.ACTION_USED_ALL;
					else
					{
						// The state is set to discard before choosing the card, so the caller sees
						// the phase change with the discard code.
						AIManager.state = AIManager.STATE_DISCARD;
						action = decideDiscard();
					}
				}
			}
		}
		
		return action;
	}
	
	/**
	 * Decides which card to discard.
	 * 
	 * @return		The return action, always 1 (discard).
	 */
	public int decideDiscard()
	{
		// A single remaining card is discarded directly.
		if (AIManager.playerHandCards.numCards == 1)
			AIManager.card = AIManager.playerHandCards.first();
		else
		{
			int numCards;
			
			// The hand is split into wild ranks, rank 7 cards and the rest. The rest are copied as
			// new Card objects, so the scores written below do not touch the hand cards; isSame
			// maps them back at the end.
			this.cardsToDiscard.reset();
			this.blackThrees.reset();
			this.wildCards.reset();
			
			AIManager.playerHandCards.startLoop();
			while (AIManager.playerHandCards.next())
			{
				if (MeldsOnTable.WILD_RANKS.contains(AIManager.playerHandCards.card.rank))
					this.wildCards.addBottom(AIManager.playerHandCards.card);
				else if (AIManager.playerHandCards.card.rank == 7)
					this.blackThrees.addBottom(AIManager.playerHandCards.card);
				else
					this.cardsToDiscard.addBottom(new Card(AIManager.playerHandCards.card.suit, AIManager.playerHandCards.card.rank, 0, 0));
			}
			
			// Decides whether freezing the discard pile with a wild card is worthwhile.
			if (!AIManager.isDiscardFrozen && (this.wildCards.numCards > 0))
			{
				boolean interest = false;
				int pointsToFreeze = 0;
				
				// pointsToFreeze counts up to three signals: a pile of 8 or more, a next rival
				// holding 4 or fewer cards, and rivals ahead in melds. Being ahead counts when
				// rivals have over 4 melds, or when the team has none and the pile exceeds 4.
				if (AIManager.discardPile.numCards >= 8)
					pointsToFreeze++;
				if (AIManager.nextRivalNumCards <= 4)
					pointsToFreeze++;
				if (AIManager.rivalTeamMelds.size() > AIManager.playerTeamMelds.size())
					if (AIManager.rivalTeamMelds.size() > 4)
						pointsToFreeze++;
					else if ( (AIManager.playerTeamMelds.size() == 0) && (AIManager.discardPile.numCards > 4) )
						pointsToFreeze++;
				
					// Freezing needs all three signals, at least 8 ordinary cards and at least one
					// rival meld. A rank 6 wild is preferred, otherwise the first wild.
					if ( (pointsToFreeze > 2) && (this.cardsToDiscard.numCards >= 8) && (AIManager.rivalTeamMelds.size() > 0))
					interest = true;
				
				if (interest)
				{
					this.wildCards.startLoop();

					while (this.wildCards.next())
						if (this.wildCards.card.rank == 6)
						{
							AIManager.card = this.wildCards.card;
							return AIManager.ACTION_DISCARD;
						}

					AIManager.card = this.wildCards.first();
					return AIManager.ACTION_DISCARD;
				}
			}
			
			// A rank 7 card is discarded first when the unfrozen pile holds 8 or more cards.
			if ( (AIManager.discardPile.numCards >= 8) && (!AIManager.isDiscardFrozen) && (this.blackThrees.numCards > 0) )
				AIManager.card = this.blackThrees.first();
			else if ( (this.cardsToDiscard.numCards < this.wildCards.numCards ) && (this.cardsToDiscard.numCards < 3) )
			{
				// When fewer than 3 ordinary cards remain and wilds outnumber them, a wild is
				// discarded, rank 6 first.
				this.wildCards.startLoop();

				while (this.wildCards.next())
					if (this.wildCards.card.rank == 6)
					{
						AIManager.card = this.wildCards.card;
						return AIManager.ACTION_DISCARD;
					}

				AIManager.card = wildCards.first();
				return AIManager.ACTION_DISCARD;
			}
			else
			{
				// Base scores by rank: 5 for 8 to 11, 10 for 12 to 17, 20 for 18. Other ranks keep
				// the points the copy was made with.
				this.cardsToDiscard.startLoop();
				while (this.cardsToDiscard.next())
				{
					switch (this.cardsToDiscard.card.rank)
					{
						case 8:
						case 9:
						case 10:
						case 11:
							this.cardsToDiscard.card.points = 5;
							break;
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
							this.cardsToDiscard.card.points = 10;
							break;
						case 18:
							this.cardsToDiscard.card.points = 20;
							break;
					}
				}
				
				// A rank matching an incomplete rival meld is weighted. On a frozen pile its score
				// is scaled by 1.2; otherwise it gains meld size × 300 / 7 in integer arithmetic,
				// so a 4-card meld adds 171.
				int numMelds = AIManager.rivalTeamMelds.size();

				for (int i = 0; i < numMelds; i++)
				{
					if (AIManager.rivalTeamMelds.get(i).meld.numCards < 7)
					{
						this.cardsToDiscard.startLoop();
						while (this.cardsToDiscard.next())
							if (AIManager.rivalTeamMelds.get(i).meld.mainRank == this.cardsToDiscard.card.rank)
								if (AIManager.isDiscardFrozen)
									this.cardsToDiscard.card.points *= 1.2;
								else
									this.cardsToDiscard.card.points += (AIManager.rivalTeamMelds.get(i).meld.numCards * 300 / 7);
					}
				}

				numMelds = AIManager.playerTeamMelds.size();

				// Ranks of incomplete own melds gain the same bonus; a 5-card meld adds 214.
				for (int i = 0; i < numMelds; i++)
					if (AIManager.playerTeamMelds.get(i).meld.numCards < 7)
					{
						this.cardsToDiscard.startLoop();
						while (this.cardsToDiscard.next())
							if (AIManager.playerTeamMelds.get(i).meld.mainRank == this.cardsToDiscard.card.rank)
								this.cardsToDiscard.card.points += (AIManager.playerTeamMelds.get(i).meld.numCards * 300 / 7);
					}

					// numCards caps how many same-rank bonuses each card can collect: every match
					// before the team has melded, at most 2 afterwards.
					numCards = this.cardsToDiscard.numCards;
				
				if (AIManager.playerTeamMelds.size() > 0)
					numCards = 2;
				
				// Each card gains 5 for each other card of its rank, up to numCards. Three 9s
				// before any own meld each gain 10.
				for (int i = 0; i < this.cardsToDiscard.numCards; i++)
				{
					int numTemp = 0;
					
					this.cardsToDiscard.startLoop();
					while (this.cardsToDiscard.next())
						if ( (this.cardsToDiscard.get(i) != this.cardsToDiscard.card) && (this.cardsToDiscard.get(i).rank == this.cardsToDiscard.card.rank) )
						{
							this.cardsToDiscard.get(i).points += 5;
							
							if (++numTemp >= numCards)
								break;
						}
				}

				// After sorting, a first card scoring over 60 makes a held rank 7 card the discard
				// instead.
				this.cardsToDiscard.sortByPoints(true);

				if ( (this.cardsToDiscard.numCards > 0) && (this.cardsToDiscard.first().points > 60) && (this.blackThrees.numCards > 0) )
					AIManager.card = this.blackThrees.first();
				else
				{
					// Picks the hand card matching the top candidate, falling back to a random hand card.
					AIManager.card = null;

					// A candidate with no matching hand card is dropped with removeTop and the
					// next one tried. The random pick runs once cardsToDiscard is empty, which
					// also covers a hand of only wilds and rank 7 cards.
					while (AIManager.card == null)
					{
						if (this.cardsToDiscard.numCards > 0)
						{
							AIManager.playerHandCards.startLoop();
							while (AIManager.playerHandCards.next())
								if (AIManager.playerHandCards.card.isSame(this.cardsToDiscard.getTop()))
								{
									AIManager.card = AIManager.playerHandCards.card;
									break;
								}
						}
						
						if (AIManager.card == null)
						{
							this.cardsToDiscard.removeTop();
							
							if (this.cardsToDiscard.numCards <= 0)
								AIManager.card = AIManager.playerHandCards.get((int) (Math.random() * AIManager.playerHandCards.numCards));
						}
					}
				}
			}
		}
		
		return AIManager.ACTION_DISCARD;
	}
}
