/*
 * Drives one computer player's canasta turn through static state shared by all callers. init
 * stores the discard pile, stock, player count and callback, and start loads the hand, both teams'
 * melds and turn flags before resetting to the buy state. The process Runnable plans melds through
 * AIProcess and then calls onProcessEnd, which sets hasProcessed and notifies the callback. After
 * that, getNextAction asks the current bot for one micro-action per call. pointsOnDiscard values
 * taking the discard pile, and canGoOut tests whether the hand can be melded out and fills in the
 * actions needed to do it.
 */
package com.galrelio.canasta.ai;

import com.galrelio.canasta.Points;
import com.galrelio.canasta.ai.type.AIEasy;
import com.galrelio.canasta.ai.type.AIHard;
import com.galrelio.canasta.ai.type.AINormal;
import com.galrelio.canasta.ai.type.IAIType;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.Meld;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

public class AIManager {
	
	public static final int TYPE_EASY = 1;
	public static final int TYPE_NORMAL = 2;
	public static final int TYPE_HARD = 3;
	
	/**
	 * start calls setType(type) before AIBot.start(), so each turn begins with a new bot object of
	 * the stored level.
	 */
	public static IAIType AIBot;
	public static int type;
	
	//------------------
	
	public static Meld discardPile=null;
	public static Deck stock=null;
	/**
	 * canGoOut compares the canastas it can build against numCanastasToGoOut.
	 */
	public static int numPlayers, numCanastasToGoOut, minPointsToMeld;
	
	public static boolean canAddTopCompletedCanasta;
	
	//------------------------
	
	public static final int STATE_BUY=1, STATE_MELD=2, STATE_DISCARD=3;
	/**
	 * getNextAction returns one of these codes, with ACTION_WAIT while no decision is ready.
	 */
	public static final int ACTION_WAIT=0, ACTION_DISCARD=1, ACTION_CREATE_MELD=2;
	public static final int ACTION_ADD_TO_MELD=3, ACTION_USED_ALL=4, ACTION_BUY_DISCARD=5;
	public static final int ACTION_BUY_STOCK=6, ACTION_BUY_DISCARD_MELD_TOP_CARD=7;
	
	//-------------------------------------------
	
	public static ArrayList<MeldSprite> playerTeamMelds; // melds da equipe do jogador
	public static ArrayList<MeldSprite> rivalTeamMelds; // melds da equipe rival
	public static Deck playerCards, playerHandCards; // cartas do player
	public static int partnerNumCards, nextRivalNumCards; // quantas cartas tem o parceiro e o próximo rival
	public static int playerNumRedThrees, rivalNumRedThrees; // quantos 3 vermelhos tem o jogador e o rival
	public static boolean isDiscardFrozen, canUseAllCards; // se o discard está ou não congelado, se é permitido usar todas as cartas do hand
	
	//---------------------------------------------------
	
	public static boolean hasProcessed=false, mustStartProcess=false;
	public static IAIProcessFinished callBack = null;
	
	public static int state=STATE_BUY;
	
	/**
	 * start clears these three at the beginning of each turn.
	 */
	public static Card card=null;
	public static Deck deck=null;
	public static MeldSprite meld=null;
	
	private AIManager() {};
	
	//--------------------------------------------------------------
	//--------------------------------------------------------------
	
	public static void init(Meld mDiscardPile, Deck mStock, int mNumPlayers, IAIProcessFinished mCallBack) {
		// The level is reset to easy here, so a level set before init does not survive it.
		discardPile = mDiscardPile;
		stock = mStock;
		numPlayers = mNumPlayers;
		callBack = mCallBack;
		
		type = TYPE_EASY;
		AIBot = new AIEasy();
	}
	
	//----------------------------------------------------------------------------------------------------

	public static void start(Deck mPlayerCards, ArrayList<MeldSprite> mPlayerTeamMelds, ArrayList<MeldSprite> mRivalTeamMelds, boolean mCanUseAllCards,
							 int mPartnerNumCards, int mNextRivalNumCards, boolean mIsDiscardFrozen) {
		// Every turn restarts at STATE_BUY, whatever state the previous turn ended in.
		state=STATE_BUY;
		
		playerHandCards = mPlayerCards;
		playerTeamMelds = mPlayerTeamMelds;
		rivalTeamMelds = mRivalTeamMelds;
		canUseAllCards = mCanUseAllCards;
		partnerNumCards = mPartnerNumCards;
		nextRivalNumCards = mNextRivalNumCards;
		isDiscardFrozen = mIsDiscardFrozen;
		
		card=null;
		deck=null;
		meld=null;
		
		setType(type);
		
		AIBot.start();
	}
	
	/**
	 * callBack comes from init, so init must run before the process finishes.
	 */
	public static void onProcessEnd() {
		hasProcessed=true;
		callBack.onProcessFinished();
	}
	
	//-----------------------------------------------------------------
	
	public static Runnable process = new Runnable() {
		
		@Override
		public void run() {
			// Every card of rank 7 with suit 2 or 4 is removed from playerCards before planning,
			// so AIProcess never receives those cards.
			playerCards.startLoop();
			while(playerCards.next()) {
				if (playerCards.card.rank==7 && (playerCards.card.suit==2 || playerCards.card.suit==4)) {
					playerCards.remove(playerCards.card);
				}
			}
			
			AIProcess.startProcess(playerCards, playerTeamMelds);
			// onProcessEnd runs only after startProcess returns, so the callback marks the point
			// where planning is complete.
			onProcessEnd();
		}
	};
	
	//----------------------------------------------------------------------------------
	
	public static void setType(int mType) {
		// Any value other than the three level constants falls back to the easy bot.
		switch(mType) {
		case TYPE_EASY: 
			type=TYPE_EASY;
			AIBot=new AIEasy();
			break;
		case TYPE_NORMAL: 
			type=TYPE_NORMAL;
			AIBot=new AINormal();
			break;
		case TYPE_HARD: 
			type=TYPE_HARD;
			AIBot=new AIHard();
			break;
		default: 
			type=TYPE_EASY;
			AIBot=new AIEasy();
		}
	}
	
	public static int getNextAction() { // gets the next animation/micro-action to execute
		int anim = ACTION_WAIT;
		
		// The first call after processing moves from buy to meld and raises mustStartProcess;
		// later calls keep asking the bot for meld actions while state stays STATE_MELD.
		if (hasProcessed==true) {
			switch(state) {
			case STATE_BUY: 
				state = STATE_MELD;
				
				mustStartProcess=true;
				
				anim = AIBot.decideBuyFrom();
				break;
			case STATE_MELD:
				anim = AIBot.decideActions();
				break;
			case STATE_DISCARD: 
				anim = AIBot.decideDiscard();
				break;
			}
		}
		
		return anim;
	}
	
	//****************************************************************************************************************************
	//****************************************************************************************************************************
	
	public static int pointsOnDiscard(ArrayList<MeldSprite> mMelds) {
		// Estimates what taking the discard pile is worth to a team with melds mMelds; the pile is
		// copied and sorted, and each rank is scored when it first differs from the previous
		// card's rank.
		int points=0, num=0;
		int a=0;
		Meld cards=discardPile.clone();
		Meld meldTable=null;
		int processed=0;
		
		cards.sortBy(1);
		
		for (int i=0; i<cards.numCards; i++) {
			// Cards of rank 7 add nothing to the estimate.
			if (cards.get(i).rank==7) continue;
			
			if (cards.get(i).rank!=processed) {
				processed=cards.get(i).rank;
				
				meldTable=null;
				// num starts at the matching team meld's size plus the current pile card.
				for (a=0; a<mMelds.size(); a++)
					if (mMelds.get(a).meld.mainRank==cards.get(i).rank) {
						meldTable=mMelds.get(a).meld;
						num=meldTable.numCards+1;
						break;
					}
				
				// Every pile card of this rank adds its points. Example: a 5-card meld plus 2
				// matching pile cards gives num 7, so the meld, still under 7 cards, earns
				// cleanCanasta if it is clean and dirtCanasta otherwise.
				if (meldTable!=null) {
					points+=cards.get(i).points;
					
					if (i<cards.numCards-1) {
						for (a=i+1; a<cards.numCards; a++) {
							if (cards.get(a).rank==processed) {
								points+=cards.get(a).points;
								num++;
							}
						}
					}
					
					if (num>=7 && meldTable.numCards<7) { // vai formar uma canasta
						if (meldTable.isClean)
							points+=Points.cleanCanasta;
						else
							points+=Points.dirtCanasta;
					}
				}
				else { // ainda não há meld no table
					// With no meld of this rank, the pile alone must hold 3 or more of it; three
					// cards worth 10 points each add 30, and seven or more also add cleanCanasta.
					num=1;
					for (a=i+1; a<cards.numCards; a++) {
						if (cards.get(a).rank==processed) {
							num++;
						}
					}
					
					if (num>=3) {
						points+=cards.get(i).points*num;
						if (num>=7) points+=Points.cleanCanasta;
					}
				}
			} // end if not processed
		}
		return points;
	}
	
	public static int pointsOnDiscard(Deck handCards, ArrayList<MeldSprite> mMelds) { // considera também as cartas da mão
		// Same estimate as the other overload, but matching cards in handCards also count toward
		// num.
		int points=0, num=0;
		int a=0;
		Meld cards=discardPile.clone();
		Meld meldTable=null;
		int processed=0;
		
		cards.sortBy(1);
		
		for (int i=0; i<cards.numCards; i++) {
			if (cards.get(i).rank==7) continue; // não aceita o 7
			
			if (cards.get(i).rank!=processed) {
				processed=cards.get(i).rank;
				
				meldTable=null;
				for (a=0; a<mMelds.size(); a++)
					if (mMelds.get(a).meld.mainRank==cards.get(i).rank) {
						meldTable=mMelds.get(a).meld;
						num = meldTable.numCards+1;
						break;
					}
				
				if (meldTable!=null) {
					points+=cards.get(i).points;
					
					if (i<cards.numCards-1) {
						for (a=i+1; a<cards.numCards; a++) {
							if (cards.get(a).rank==processed) {
								points+=cards.get(a).points;
								num++;
							}
						}
					}
					
					// In the existing-meld case, hand cards add their own points as well as to the
					// count.
					handCards.startLoop();
					while (handCards.next()) {
						if (handCards.card.rank==processed) {
							points += handCards.card.points;
							num++;
						}
					}
					
					if (num>=7 && meldTable.numCards<7) { // vai formar uma canasta
						if (meldTable.isClean)
							points+=Points.cleanCanasta;
						else
							points+=Points.dirtCanasta;
					}
				}
				else { // ainda não há meld no table
					num=1;
					for (a=i+1; a<cards.numCards; a++) {
						if (cards.get(a).rank==processed) {
							num++;
						}
					}
					
					// Here hand cards only raise num, and points become the pile card's value
					// times num, which includes the hand cards.
					handCards.startLoop();
					while (handCards.next()) {
						if (handCards.card.rank==processed) {
							num++;
						}
					}
					
					if (num>=3) {
						points+=cards.get(i).points*num;
						if (num>=7) points+=Points.cleanCanasta;
					}
				}
			} // end if not processed
		} // end-for
		return points;
	}
	
	//--------------------------------------------------------------

	public static boolean canGoOut(Deck handCards, AIActionList haveToAdd, Deck dontAdd) {
		// dontAdd starts as the whole hand and loses every card planned for the table. The method
		// fails if the canastas stay short of numCanastasToGoOut or if more than one card would
		// remain in hand.
		haveToAdd.reset();
		dontAdd.reset();
		
		dontAdd.join(handCards);
		
		Deck wildCards=new Deck();
		Deck[] handCardsAux = new Deck[13]; // uma pilha por rank (índice = rank-6)
		for (int a=0; a<13; a++) {
			handCardsAux[a] = new Deck();
		}
		Card card;
		
		Meld[] tableCards = new Meld[13]; // melds da mesa por rank (índice = rank-6)
		for (int a=0; a<13; a++)
			tableCards[a] = new Meld();

		for (int i=0; i<playerTeamMelds.size(); i++) {
			// Melds of rank 7 are left out; all other team melds are cloned, so the planning below
			// changes only the copies.
			if (playerTeamMelds.get(i).meld.mainRank==7) continue;
			
			tableCards[playerTeamMelds.get(i).meld.mainRank-6] = playerTeamMelds.get(i).meld.clone();
		}
		
		int numCanastas=0;
		int sequence=0, a=0, pos=0;
		
		handCards.startLoop();
		while (handCards.next()) {
			card = handCards.card;
			
			// Wild ranks go to wildCards; every other card goes to the bucket at index rank-6,
			// next to the cloned meld of the same rank.
			if (MeldsOnTable.WILD_RANKS.contains(card.rank)) {
				wildCards.addBottom(card);
			}
			else {
				handCardsAux[card.rank-6].addBottom(card);
			}
		}
		
		// conta as canastas com as cartas atuais
		for (int i=0; i<13; i++) {
			// A rank counts as a canasta once its hand cards plus table cards reach 7.
			if (handCardsAux[i].numCards+tableCards[i].numCards>=7) {
				numCanastas++;
				
			}	
		}
		
		//---------------------------------------------------------------------------------
		
		if (numCanastas<numCanastasToGoOut) {
			// One wild at a time goes to the largest pile under 7 that has fewer than 3 wilds and
			// more naturals than wilds; on ties the lowest index wins. Example: piles of 6 and 4
			// take the wild on the 6, which reaches 7 and adds a canasta.
			while (wildCards.numCards>0 && numCanastas<numCanastasToGoOut) {
				pos=-1;
				sequence=0;

				for (int k=0; k<13; k++) { // process the best sequences
					if (k==1) continue;

					a = handCardsAux[k].numCards+tableCards[k].numCards;

					if (a<7 && a>sequence) {
						int wilds=0;
						handCardsAux[k].startLoop();
						while (handCardsAux[k].next()) {
							if (MeldsOnTable.WILD_RANKS.contains(handCardsAux[k].card.rank))
								wilds++;
						}
						if (wilds<3) {
							tableCards[k].cards.startLoop();
							while (tableCards[k].cards.next()) {
								if (MeldsOnTable.WILD_RANKS.contains(tableCards[k].cards.card.rank))
									wilds++;
							}
						}

						if (wilds<3 && wilds<a-wilds) { // accepts to add 3 (only) wild cards in a canasta
							sequence=a;
							pos=k;
						}
					}
				}

				if (sequence>0) {
					handCardsAux[pos].addBottom(wildCards.removeTop());
					if (sequence+1>=7) numCanastas++;
				}
				else
					break;
			}
		}
		
		//--------------------------------------------
		
		for (int i=12; i>=0; i--) { // tira da mão as cartas que vão para a mesa
			a=handCardsAux[i].numCards+tableCards[i].numCards;
			// A lone card, and every card at index 1, stays in hand. A pair takes one wild if any
			// is left and stays in hand otherwise. Larger piles leave dontAdd, together with any
			// wild they received.
			if (a<3 && a>0) { // cartas isoladas ficam na mão; pares recebem um coringa
				if (i==1 || a==1) continue;
				else if (a==2) {
					if (wildCards.numCards>0) {
						handCardsAux[i].addBottom(wildCards.removeTop());
					}
					else continue;
				}
				
			}

			handCardsAux[i].startLoop();
			while (handCardsAux[i].next())
				dontAdd.remove(handCardsAux[i].card);
		}
		
		//---------------------------------------------------
		
		if (wildCards.numCards>0) { // if a player has at least one joker and visibly is going out of cards
			// Leftover wilds follow the same pile rule, but ties now go to the highest index, and
			// each placed wild leaves dontAdd.
			while (wildCards.numCards>0) {
				pos=-1; sequence=0;

				for (int k=12; k>=0; k--) { // process the best sequences
					if (k==1) continue;

					a = handCardsAux[k].numCards+tableCards[k].numCards;

					if (a<7 && a>sequence) {
						int wilds=0;
						handCardsAux[k].startLoop();
						while (handCardsAux[k].next()) {
							if (MeldsOnTable.WILD_RANKS.contains(handCardsAux[k].card.rank))
								wilds++;
						}
						if (wilds<3) {
							tableCards[k].cards.startLoop();
							while (tableCards[k].cards.next()) {
								if (MeldsOnTable.WILD_RANKS.contains(tableCards[k].cards.card.rank))
									wilds++;
							}
						}

						if (wilds<3 && wilds<a-wilds) { // accepts to add 3 (only) wild cards in a canasta
							sequence=a;
							pos=k;
						}
					}
				}

				if (sequence>0) { // must add to a meld
					dontAdd.remove(wildCards.getTop());

					handCardsAux[pos].addBottom(wildCards.removeTop());
				}
				else // could not add the joker anywhere, so it stays in the hand
					break;
			}
		}
		
		//--------------------------------
		
		if (numCanastas<numCanastasToGoOut) return false;
		
		//-----------------------------------------

		if (wildCards.numCards>0) { // if a player has at least one joker and visibly is going out of cards
			// Remaining wilds go to piles that already reach 7 and hold wilds, raising each such
			// pile to 3 wilds: one wild already there takes two more, two take one more.
			for (int k=12; k>=0; k--) {
				if (k==1) continue;
				
				a = handCardsAux[k].numCards+tableCards[k].numCards;

				if (a>=7) { // it is a canasta!
					int wilds=0;

					handCardsAux[k].startLoop();
					while (handCardsAux[k].next()) {
						if (MeldsOnTable.WILD_RANKS.contains(handCardsAux[k].card.rank))
							wilds++;
					}

					if (wilds<3) {
						tableCards[k].cards.startLoop();
						while (tableCards[k].cards.next()) {
							if (MeldsOnTable.WILD_RANKS.contains(tableCards[k].cards.card.rank))
								wilds++;
						}
					}

					if (wilds>0) { // there are jokers in it!
						if (wilds==1) {
							card = wildCards.removeTop();
							
							if (card!=null) {
								handCardsAux[k].addBottom(card); // adds one joker in it
								dontAdd.remove(card);
							}
							
							card = wildCards.removeTop();
							if (card!=null) {
								handCardsAux[k].addBottom(card); // adds another joker in it
								dontAdd.remove(card);
							}
						}
						else if (wilds==2 ) {
							card = wildCards.removeTop();
							if (card!=null) {
								handCardsAux[k].addBottom(card); // adds one joker in it
								dontAdd.remove(card);
							}
						}
					}
				}

				if (wildCards.numCards==0) break;
			}
		}
		
		//---------------------------------
		
		if (dontAdd.numCards>1) return false;
		
		//----------------- create new melds ----------------------------------
		
		a = playerTeamMelds.size();

		// Each non-empty bucket becomes an action: the cards join the team meld of rank i+6 if one
		// exists, or form a new meld if there are 3 or more. haveToAdd can still refuse an action
		// that is below its minScore or that arrives when the list is full.
		for (int i=12; i>=0; i--) {
			if (handCardsAux[i].numCards==0) continue;
			
			AIAction action;

			if (tableCards[i].numCards>0) { // já tem um meld correspondente
				for (int j=0; j<a; j++) {
					if (playerTeamMelds.get(j).meld.mainRank==i+6) {
						action = new AIAction(handCardsAux[i], playerTeamMelds.get(j));
						haveToAdd.add(action);
						break;
					}
				}
			}
			else { // vai precisar de um meld novo
				if (handCardsAux[i].numCards>=3) {
					action = new AIAction(handCardsAux[i]);
					haveToAdd.add(action);
				}
			}
		}
		
		return true;
	}
	
}
