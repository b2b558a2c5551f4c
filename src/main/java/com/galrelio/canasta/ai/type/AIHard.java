/*
 * Picks one of five strategy players in start from the game state and forwards every later
 * decision to it, so the choice holds until the next start. The constants index strategyAI, and
 * the constructor fills all five slots. Checks in start run in order and later ones overwrite
 * earlier ones, so the most urgent condition wins. Example: two players, stock 8, gives
 * GO_OUT_MELD, while stock 4 gives CLEAR_HAND.
 */
package com.galrelio.canasta.ai.type;

import com.galrelio.canasta.ai.AIManager;

public class AIHard implements IAIType {
	
	
	public static final int STRATEGY_HOLD = 0;
	public static final int STRATEGY_MELD = 1;
	public static final int STRATEGY_GO_OUT_HOLD = 2;
	public static final int STRATEGY_GO_OUT_MELD = 3;
	public static final int STRATEGY_CLEAR_HAND = 4;

	private IAIType[] strategyAI;
	private int strategyType;



	public AIHard() {

		strategyAI = new IAIType[5];
		strategyAI[STRATEGY_HOLD] = new AIHardHold();
		strategyAI[STRATEGY_GO_OUT_HOLD] = new AIHardGoOutHold();
		strategyAI[STRATEGY_GO_OUT_MELD] = new AIHardGoOutMeld();
		strategyAI[STRATEGY_CLEAR_HAND] = new AIHardClearHand();
		strategyAI[STRATEGY_MELD] = new AIHardMeld();
		// MELD is the strategy used if any decision comes before the first start.
		strategyType = STRATEGY_MELD;
	}
	
	@Override
	public void start() {

		// With two players, two canastas to go out and 50+ stock cards, HOLD is chosen; below 50
		// the choice is GO_OUT_MELD. Needing one canasta gives GO_OUT_HOLD.
		if(AIManager.numPlayers == 2) {
			if(AIManager.numCanastasToGoOut == 2) {
				if(AIManager.stock.numCards < 50) {
					strategyType = STRATEGY_GO_OUT_MELD;
				} else {
					strategyType = STRATEGY_HOLD;
				}
			} else {
				strategyType = STRATEGY_GO_OUT_HOLD;
			}
			

			if(AIManager.stock.numCards < 10 || AIManager.nextRivalNumCards < 6) {
				strategyType = STRATEGY_GO_OUT_MELD;
			}
			

			if(AIManager.stock.numCards < 5) {
				strategyType = STRATEGY_CLEAR_HAND;
			}
			
		} else {
			strategyType = STRATEGY_MELD;
			
			if(AIManager.rivalNumRedThrees == 3 && AIManager.playerNumRedThrees == 0) {
				strategyType = STRATEGY_GO_OUT_MELD;
			}

			// Below 45 stock cards, the AI pushes to go out when rivals have fewer than 2 melds,
			// or 5+ melds and more than this team.
			if(AIManager.stock.numCards < 45) {

				if(AIManager.rivalTeamMelds.size() < 2) {
					strategyType = STRATEGY_GO_OUT_MELD;
				} else if(AIManager.rivalTeamMelds.size() > AIManager.playerTeamMelds.size() && AIManager.rivalTeamMelds.size() >= 5) {
					strategyType = STRATEGY_GO_OUT_MELD;
				}
			}

			if(AIManager.stock.numCards < 10 || AIManager.nextRivalNumCards < 7) {
				strategyType = STRATEGY_GO_OUT_MELD;
			}


			if(AIManager.partnerNumCards < 5) {
				strategyType = STRATEGY_GO_OUT_MELD;
			}


			if(AIManager.stock.numCards <= 5) {
				strategyType = STRATEGY_CLEAR_HAND;
			}
		}
		
		// Only the chosen strategy is started; the others keep whatever state they had.
		strategyAI[strategyType].start();
	}

	@Override
	public int decideActions() {
		return strategyAI[strategyType].decideActions();
	}

	@Override
	public int decideDiscard() {
		return strategyAI[strategyType].decideDiscard();
	}

	@Override
	public int decideBuyFrom() {
		return strategyAI[strategyType].decideBuyFrom();
	}
}
