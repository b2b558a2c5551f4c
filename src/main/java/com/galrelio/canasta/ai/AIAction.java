package com.galrelio.canasta.ai;

import com.galrelio.canasta.Points;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.Meld;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

/**
 * One candidate move for the AI: a set of cards that either forms a new meld or is added to dest.
 * score is the value of that move.
 */
public class AIAction {
	
	public Deck cards=null;
	public MeldSprite dest=null;
	public int score=0;
	public int hasDiscardUsed=0;
	public MeldSprite createdMeld=null;
	
	public boolean isClean = false;
	public int numWildCards = 0;
	public boolean isGroup = false;
	public boolean areSameSuit = false;
	
	public AIAction(Deck cardsToUse, MeldSprite destiny) {
		cards = cardsToUse.clone();
		dest = destiny;
		
		scorePoints();
	}
	
	public AIAction(Deck cardsToUse) {
		cards = cardsToUse.clone();
		dest = null;
		
		scorePoints();
	}
	
	private void scorePoints() {
		if (dest==null) { // compõe meld
			score = 0;
			
			// The base meld is reset before the cards are added, so only these cards are scored.
			Meld meld = MeldsOnTable.meldBase.clone();
			meld.reset();
			meld.add(cards);
			meld.updateProperties();
			
			isClean = meld.isClean; // this info may be use by the AI controller
			isGroup = meld.isGroup;
			areSameSuit = meld.areSameSuit;
			numWildCards = meld.numWildCards;
			
			score = Points.meldPoints(meld, false); // new meld
		}
		else { // adiciona num meld já existente
			score = 0;
			
			Meld meld = dest.meld.clone();
			meld.updateProperties(); // just to recheck 'isClean'
			
			isClean = meld.isClean; // this info may be use by the AI controller
			isGroup = meld.isGroup;
			areSameSuit = meld.areSameSuit;
			numWildCards = meld.numWildCards;
			
			int ptsB = Points.meldPoints(meld, false); // old score
			
			meld.add(cards);
			meld.updateProperties();
			
			isClean = meld.isClean; // this info may be use by the AI controller
			isGroup = meld.isGroup;
			areSameSuit = meld.areSameSuit;
			numWildCards = meld.numWildCards;
			
			int ptsA = Points.meldPoints(meld, false); // score updated value
			
			// Below 7 cards a partial bonus rewards progress toward a canasta. Dividing by 14
			// (twice 7) keeps it under half the canasta bonus: at 6 cards a clean meld gets
			// 6*500/14 = 214 and a dirty one 6*300/14 = 128.
			if (meld.numCards<7) { // if it becomes a canasta, it will score only the canasta points;
				if (meld.isClean)
					ptsA+=(meld.numCards*Points.cleanCanasta/14); // divides by double the amount
				else
					ptsA+=(meld.numCards*Points.dirtCanasta/14); // puts less point in case of a 'suja'
			}
			
			// Only the gain counts, so adding to a large meld is not credited with the points it
			// already had.
			score = ptsA-ptsB;
		}
	}
	
}
