// Replacement for the card library (com.riva.library.cards), written from its callers: an ordered pile of cards.
package com.riva.library.cards;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

/**
 * Cards in order, index 0 being the top. Cards are compared by identity (the two copies of a face are
 * different cards). Iterate with {@code startLoop(); while (next()) { ... card ... }}; removing the current
 * card (or any card before it) inside the loop does not skip the following one.
 */
public class Deck {
	private static final Random RANDOM = new Random();

	private Card[] cards;
	/** Always the number of cards. */
	public int numCards;
	/** The current card of the loop. */
	public Card card;
	private int cursor = -1;

	public Deck() {
		this(16);
	}

	public Deck(int capacity) {
		cards = new Card[Math.max(capacity, 1)];
	}

	/** A deck holding just this card. */
	public Deck(Card card) {
		this(1);
		addBottom(card);
	}

	public void startLoop() {
		cursor = -1;
		card = null;
	}

	/** Moves to the next card; false at the end. */
	public boolean next() {
		if (cursor + 1 < numCards) {
			card = cards[++cursor];
			return true;
		}
		cursor = numCards;
		return false;
	}

	/** Puts a card on top (index 0). An absent card (null) adds nothing. */
	public void addTop(Card c) {
		insert(0, c);
	}

	/** Puts a card at the bottom (the end). An absent card (null) adds nothing. */
	public void addBottom(Card c) {
		insert(numCards, c);
	}

	private void insert(int index, Card c) {
		if (c == null) {
			return;
		}
		if (numCards == cards.length) {
			cards = Arrays.copyOf(cards, cards.length * 2);
		}
		System.arraycopy(cards, index, cards, index + 1, numCards - index);
		cards[index] = c;
		numCards++;
		if (index <= cursor) {
			cursor++;
		}
	}

	public Card get(int index) {
		return cards[index];
	}

	/** The top card (null when empty). */
	public Card getTop() {
		return numCards > 0 ? cards[0] : null;
	}

	public Card first() {
		return getTop();
	}

	/** The bottom card (null when empty). */
	public Card last() {
		return numCards > 0 ? cards[numCards - 1] : null;
	}

	/** Removes and returns the top card, or null when empty. */
	public Card removeTop() {
		return numCards > 0 ? remove(0) : null;
	}

	/** Removes the top n cards. */
	public void removeTopDeck(int n) {
		for (int i = Math.min(n, numCards); i > 0; i--) {
			remove(0);
		}
	}

	/** Removes this card (by identity) and returns it, or null when it is not here. */
	public Card remove(Card c) {
		int index = indexOf(c);
		return index >= 0 ? remove(index) : null;
	}

	public Card remove(int index) {
		Card removed = cards[index];
		System.arraycopy(cards, index + 1, cards, index, numCards - index - 1);
		cards[--numCards] = null;
		if (index <= cursor) {
			cursor--;
		}
		return removed;
	}

	/** Index of this card (by identity), or -1. */
	public int indexOf(Card c) {
		for (int i = 0; i < numCards; i++) {
			if (cards[i] == c) {
				return i;
			}
		}
		return -1;
	}

	/** Puts the card at the index, in place of the card there. */
	public void replace(Card c, int index) {
		cards[index] = c;
	}

	/** Whether every card of the other deck is in this one. */
	public boolean hasCards(Deck other) {
		for (int i = 0; i < other.numCards; i++) {
			if (indexOf(other.cards[i]) < 0) {
				return false;
			}
		}
		return true;
	}

	/** Appends the other deck's cards at the bottom; the other deck is unchanged. */
	public void join(Deck other) {
		int n = other.numCards;
		for (int i = 0; i < n; i++) {
			addBottom(other.cards[i]);
		}
	}

	public void reset() {
		Arrays.fill(cards, 0, numCards, null);
		numCards = 0;
		cursor = -1;
		card = null;
	}

	/** Holds exactly the source's cards in its order. */
	public void copyFrom(Deck src) {
		if (src != this) {
			reset();
			join(src);
		}
	}

	/** A new deck with the same card objects. */
	@Override
	public Deck clone() {
		Deck deck = new Deck(numCards);
		deck.join(this);
		return deck;
	}

	public void shuffle() {
		for (int i = numCards - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			Card c = cards[i];
			cards[i] = cards[j];
			cards[j] = c;
		}
	}

	/** Seven riffles: the deck is cut near the middle and the halves are interleaved at random. */
	public void riffle() {
		Card[] out = new Card[numCards];
		for (int r = 0; r < 7; r++) {
			int cut = numCards / 2 + RANDOM.nextInt(7) - 3;
			cut = Math.max(0, Math.min(numCards, cut));
			int a = 0, b = cut;
			for (int i = 0; i < numCards; i++) {
				// A card falls from a half with a chance proportional to that half's remaining size.
				boolean fromA = b >= numCards || (a < cut && RANDOM.nextInt(cut - a + numCards - b) < cut - a);
				out[i] = fromA ? cards[a++] : cards[b++];
			}
			System.arraycopy(out, 0, cards, 0, numCards);
		}
	}

	/** Stable sort by points; ascending puts the lowest points on top. */
	public void sortByPoints(final boolean ascending) {
		sort(new Comparator<Card>() {
			@Override
			public int compare(Card a, Card b) {
				return ascending ? a.points - b.points : b.points - a.points;
			}
		});
	}

	/** Stable sort by rank, then suit (jokers, twos, threes ... aces); used by melds and hands. */
	public void sortByRank() {
		sort(new Comparator<Card>() {
			@Override
			public int compare(Card a, Card b) {
				return a.rank != b.rank ? a.rank - b.rank : a.suit - b.suit;
			}
		});
	}

	private void sort(Comparator<Card> comparator) {
		Arrays.sort(cards, 0, numCards, comparator);
	}

	/** The card codes in order, joined by "," ("" when empty). */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < numCards; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(cards[i]);
		}
		return sb.toString();
	}
}
