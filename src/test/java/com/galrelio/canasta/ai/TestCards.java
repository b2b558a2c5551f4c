package com.galrelio.canasta.ai;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cards, decks and meld areas made as Canasta.onLoadComplete makes them. Cards are named by their
 * code: rank (2..10, J, Q, K, A) then suit (P, O, E, C), a joker is "_".
 */
public final class TestCards {
	private static final int[] SUIT_ORDER = {4, 2, 1, 3};
	private static final int[] POINTS_ORDER = {20, 5, 5, 5, 5, 5, 10, 10, 10, 10, 10, 10, 20};
	private static final String SUITS = "POEC";
	private static final List<String> RANKS = List.of("2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A");

	private TestCards() {
	}

	/** The rule statics Canasta.onLoadComplete sets before any meld is made. */
	public static void setRules() {
		MeldsOnTable.MIN_NUM_HIGHLIGHT = 7;
		MeldsOnTable.CHANGE_TYPE_WHEN_HIGHLIGHT = 3;
		MeldsOnTable.RULES = 898;
		MeldsOnTable.SORT_TYPE = 1;
		MeldsOnTable.SORT_MELDS = 1;
		MeldsOnTable.WILD_RANKS.add(6);
		MeldsOnTable.WILD_RANKS.add(-1);
		MeldsOnTable.TYPE = 1;
		MeldsOnTable.DIRECTION = 2;
	}

	private static Card make(int suit, int rankIndex, int copy) {
		return new Card(suit, rankIndex + 6, POINTS_ORDER[rankIndex], rankIndex + 1, copy);
	}

	public static Card card(String code) {
		if (code.equals("_")) {
			return new Card(-1, -1, 50, -1, 0);
		}
		int length = code.length() - 1;
		return make(SUITS.indexOf(code.charAt(length)) + 1, RANKS.indexOf(code.substring(0, length)), 0);
	}

	public static Deck deck(String... codes) {
		Deck deck = new Deck();
		for (String code : codes) {
			deck.addBottom(card(code));
		}
		return deck;
	}

	public static String code(Card card) {
		return card.rank == -1 ? "_" : RANKS.get(card.rank - 6) + SUITS.charAt(card.suit - 1);
	}

	/** The codes of the cards, sorted, joined by spaces. */
	public static String codes(Deck deck) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < deck.numCards; i++) {
			codes.add(code(deck.get(i)));
		}
		Collections.sort(codes);
		return String.join(" ", codes);
	}

	/** The 108 cards in the order onLoadComplete adds them (each on top). */
	public static Deck fullDeck() {
		Deck deck = new Deck(108);
		for (int i = 0; i < 52; i++) {
			deck.addTop(make(SUIT_ORDER[i / 13], i % 13, 0));
			deck.addTop(make(SUIT_ORDER[i / 13], i % 13, 1));
		}
		for (int i = 0; i < 4; i++) {
			deck.addTop(new Card(-1, -1, 50, -1, i % 2));
		}
		return deck;
	}

	/** Takes the first card with this code out of the deck. */
	public static Card take(Deck deck, String code) {
		for (int i = 0; i < deck.numCards; i++) {
			if (code(deck.get(i)).equals(code)) {
				return deck.remove(i);
			}
		}
		throw new IllegalArgumentException("no " + code);
	}

	/** One side's meld area, as the game makes the player's and the rival's. */
	public static MeldsOnTable meldArea() {
		return new MeldsOnTable(0, 0, 0, 800, 200, 5, 5, 85, 122);
	}
}
