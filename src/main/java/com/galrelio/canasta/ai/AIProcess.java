/*
 * Builds the shared list of candidate plays for a hand. startProcess clears the static actionList,
 * tries to extend each table meld with a copy of the hand, then looks for new same-rank groups
 * padded with wild cards. Each candidate becomes an AIAction appended to actionList, which is then
 * sorted for callers that read it from index 0. New groups are checked against the static
 * MeldsOnTable.meldBase, which is reset before each test.
 */
package com.galrelio.canasta.ai;

import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.Meld;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

public class AIProcess {

	/**
	 * Static list shared with callers, who read and remove its actions; it is created with
	 * capacity 100.
	 */
	public static AIActionList actionList;

	static {

        actionList = new AIActionList(100);
    }

	private AIProcess() {}






	public static void startProcess(Deck mCards, ArrayList<MeldSprite> mMelds) {


		// Cleared first so actions from an earlier run never mix with this one.
		actionList.reset();

		int numMelds = mMelds.size();
		for(int i=0; i<numMelds; i++) {
			// Melds whose mainRank is 7 are skipped. Every other meld gets its own clone of the
			// hand, so a card tried on one meld is still available to the next.
			if(mMelds.get(i).meld.mainRank != 7) {
				processAddToMeld(mCards.clone(), mMelds.get(i));
			}
		}

		// processNewGroup only copies cards out of mCards and removes none of
		// them.
		processNewGroup(mCards);

		actionList.sort(false);
	}



	/**
	 * Consumes mCards, which is why startProcess passes a clone. Records one action for each card
	 * the meld accepts.
	 */
	public static void processAddToMeld(Deck mCards, MeldSprite mMeld) {

		if(mCards.numCards > 0) {

			AIAction mAction;


			mMeld.meld.cards.startLoop();
			while(mMeld.meld.cards.next()) {
				// A meld that already holds any rank-7 card yields no actions.
				if(mMeld.meld.cards.card.rank == 7) {
					return;
				}
			}


			// Move the wild cards to the end so natural cards are tried first
			try {
				// Any exception during the reorder is swallowed, and the scan goes on with the
				// deck as it stands.
				Deck temp = new Deck();
				mCards.startLoop();
				while(mCards.next()) {
					if(MeldsOnTable.WILD_RANKS.contains(mCards.card.rank)) {


						temp.addBottom(mCards.remove(mCards.card));
					}
				}


				mCards.join(temp);
			} catch (Exception e) {}


			// The trial adds go to a clone, so the table meld is unchanged. The clone grows with
			// each card, so later cards are judged against the extended meld.
			Meld mMelds = mMeld.meld.clone();

			Deck meldedCardsTemp = new Deck();
			boolean tryAgain = true;
			// After an accepted card the scan restarts from the first card, and it ends when a
			// full pass accepts nothing. Example: meld of 5s, hand 5, 9, wild gives action {5},
			// then {5, wild} if the wild is accepted.
			while(tryAgain) {
				mCards.startLoop();
				tryAgain = false;
				while(mCards.next()) {
					if(mMelds.add(mCards.card)) {
						tryAgain = true;

						meldedCardsTemp.addBottom(mCards.remove(mCards.card));
						mAction = new AIAction(meldedCardsTemp, mMeld);
						actionList.add(mAction);
						break;
					}
				}
			}
		}
	}


	/**
	 * Copies cards out of mCards into naturals and wilds, then records same-rank groups that
	 * meldBase accepts.
	 */
	public static void processNewGroup(Deck mCards) {

		AIActionList mActionList = new AIActionList(30);

		Deck meldedCardsTemp = new Deck();
		Deck cardTemp = new Deck();
		Deck wildCardsTemp = new Deck();
		AIAction mAction;

		// Separate the wild cards from the natural ones
		mCards.startLoop();
		while(mCards.next()) {
			if(MeldsOnTable.meldBase.wildRanks.contains(mCards.card.rank)) {

				wildCardsTemp.addBottom(mCards.card);
			} else {

				cardTemp.addBottom(mCards.card);
			}
		}


		int pos = 0;
		cardTemp.startLoop();
		while(cardTemp.next()) {
			if(pos+1 >= cardTemp.numCards) {
				break;
			}

			meldedCardsTemp.reset();
			meldedCardsTemp.addBottom(cardTemp.card);
			// Runs from the end down to pos+1, so each removal only shifts indices already
			// checked.
			for(int i=cardTemp.numCards-1; i>=pos+1; i--) {
				if(cardTemp.card.rank == cardTemp.get(i).rank) {

					meldedCardsTemp.addBottom(cardTemp.remove(i));
				}
			}


			// A short group gets the first wild card. Only a pair plus a wild reaches three cards
			// and is tested, so a single card never forms a group.
			if(meldedCardsTemp.numCards < 3) {

				if(wildCardsTemp.numCards > 0) {
					meldedCardsTemp.addBottom(wildCardsTemp.getTop());

					if(meldedCardsTemp.numCards >= 3) {
						MeldsOnTable.meldBase.reset();
						if(MeldsOnTable.meldBase.add(meldedCardsTemp)) {

							mAction = new AIAction(meldedCardsTemp);

							mActionList.add(mAction);
							actionList.add(mAction);
						}
					}
				}
			} else {

				// Three or more naturals are tested on their own and then with the first wild
				// appended, which gives up to two actions per rank.
				MeldsOnTable.meldBase.reset();
				if(MeldsOnTable.meldBase.add(meldedCardsTemp)) {

					mAction = new AIAction(meldedCardsTemp);

					mActionList.add(mAction);
					actionList.add(mAction);
				}

				if(wildCardsTemp.numCards > 0) {
					meldedCardsTemp.addBottom(wildCardsTemp.getTop());

					MeldsOnTable.meldBase.reset();
					if(MeldsOnTable.meldBase.add(meldedCardsTemp)) {

						mAction = new AIAction(meldedCardsTemp);

						mActionList.add(mAction);
						actionList.add(mAction);
					}
				}
			}
			pos++;
		}

		// Add variants of each new meld using the other wild cards
		if(wildCardsTemp.numCards > 1) {
			// Example: with wilds W0, W1, W2, the group {5, 5, W0} also yields {5, 5, W1} and {5,
			// 5, W2}. These variants go only to actionList, without a meldBase check.
			for(int i=0; i<mActionList.numActions; i++) {
				pos = mActionList.actions[i].cards.indexOf(wildCardsTemp.getTop());
				if(pos >= 0) {
					Deck newPile = new Deck();
					for(int k=1; k<wildCardsTemp.numCards; k++) {
						newPile.reset();
						newPile.join(mActionList.actions[i].cards);
						newPile.replace(wildCardsTemp.get(k), pos);

						mAction = new AIAction(newPile);

						actionList.add(mAction);
					}
				}
			}
		}
	}
}
