// Replacement for the card library (com.riva.library.cards), written from its callers: a meld and its rules.
package com.riva.library.cards.melds;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;

import java.util.Set;

/**
 * A group of cards on the table. {@link #add(Deck)} and {@link #add(Card)} add only when the result is a
 * legal meld: natural cards of one rank plus wild cards ({@link MeldsOnTable#WILD_RANKS}), at least 3 cards,
 * at least 2 natural cards, at most 3 wild cards and no more wild than natural cards; red threes only with
 * red threes (any number); black threes only with black threes, no wild cards. A meld of 7 or more cards
 * is a canasta. The discard pile (a meld of type 3, see {@link MeldSprite#setType(int)}) takes any card.
 */
public class Meld {
	public Deck cards = new Deck();
	public int numCards;
	/** Rank of the natural cards (0 while there is none). */
	public int mainRank;
	/** No wild card. */
	public boolean isClean = true;
	/** All natural cards have one rank. */
	public boolean isGroup = true;
	/** All cards have one suit. */
	public boolean areSameSuit = true;
	public int numWildCards;
	public final Set<Integer> wildRanks = MeldsOnTable.WILD_RANKS;

	/** Takes any card (the discard pile). */
	boolean takesAnyCard;
	/** 0: the order the cards came in; 1: by rank. */
	private int sortType = 1;

	public Meld() {
	}

	/** An independent copy (same card objects, its own deck). */
	@Override
	public Meld clone() {
		Meld meld = new Meld();
		meld.cards = cards.clone();
		meld.takesAnyCard = takesAnyCard;
		meld.sortType = sortType;
		meld.updateProperties();
		return meld;
	}

	public void reset() {
		cards.reset();
		updateProperties();
	}

	/** Adds the cards if the meld stays legal; false (and nothing added) otherwise. */
	public boolean add(Deck deck) {
		Deck all = cards.clone();
		all.join(deck);
		if (!takesAnyCard && !isLegal(all)) {
			return false;
		}
		cards.join(deck);
		sortAndUpdate();
		return true;
	}

	/** Adds the card if the meld stays legal; false (and nothing added) otherwise. */
	public boolean add(Card card) {
		return add(new Deck(card));
	}

	public void remove(Card card) {
		cards.remove(card);
		updateProperties();
	}

	public void remove(Deck deck) {
		for (int i = 0; i < deck.numCards; i++) {
			cards.remove(deck.get(i));
		}
		updateProperties();
	}

	/** Takes every card out of the meld. */
	public Deck removeAll() {
		Deck all = cards.clone();
		reset();
		return all;
	}

	public Card get(int index) {
		return cards.get(index);
	}

	/** 0 keeps the order the cards came in, 1 sorts by rank (now and on every add). */
	public void sortBy(int type) {
		sortType = type;
		sortAndUpdate();
	}

	private void sortAndUpdate() {
		if (sortType == 1) {
			cards.sortByRank();
		}
		updateProperties();
	}

	/** Recomputes numCards, mainRank, isClean, isGroup, areSameSuit and numWildCards. */
	public void updateProperties() {
		numCards = cards.numCards;
		mainRank = 0;
		numWildCards = 0;
		isGroup = true;
		areSameSuit = true;
		for (int i = 0; i < numCards; i++) {
			Card card = cards.get(i);
			if (card.suit != cards.get(0).suit) {
				areSameSuit = false;
			}
			if (wildRanks.contains(card.rank)) {
				numWildCards++;
			} else if (mainRank == 0) {
				mainRank = card.rank;
			} else if (card.rank != mainRank) {
				isGroup = false;
			}
		}
		isClean = numWildCards == 0;
	}

	/** Whether these cards form a legal meld. */
	static boolean isLegal(Deck deck) {
		int naturals = 0, wilds = 0, redThrees = 0, blackThrees = 0, rank = 0;
		for (int i = 0; i < deck.numCards; i++) {
			Card card = deck.get(i);
			if (MeldsOnTable.WILD_RANKS.contains(card.rank)) {
				wilds++;
				continue;
			}
			if (rank != 0 && card.rank != rank) {
				return false;
			}
			rank = card.rank;
			naturals++;
			if (card.rank == 7) {
				if (card.suit == 2 || card.suit == 4) {
					redThrees++;
				} else {
					blackThrees++;
				}
			}
		}
		if (redThrees > 0) {
			return redThrees == deck.numCards;
		}
		if (blackThrees > 0 && wilds > 0) {
			return false;
		}
		return deck.numCards >= 3 && naturals >= 2 && wilds <= 3 && wilds <= naturals;
	}
}
