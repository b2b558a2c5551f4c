// Replacement for the card library (com.riva.library.cards), written from its callers: one playing card.
package com.riva.library.cards;

/**
 * A card. Ranks: 6 two, 7 three ... 14 ten, 15 jack, 16 queen, 17 king, 18 ace, -1 joker. Suits: 1 P, 2 O
 * (red), 3 E, 4 C (red); -1 for jokers. The two copies of a face are different objects (copy 0 or 1).
 */
public class Card {
	private static final String RANK_CODES = "23456789";

	public int suit;
	public int rank;
	public int points;
	public int value;
	/** Which of the two physical copies this is (also which card back it shows). */
	public int copy;
	/** Layout target: where the card's sprite goes (its top-left corner, rotated around it). */
	public float toX, toY, toRot;

	public Card(int suit, int rank, int points, int value, int copy) {
		this.suit = suit;
		this.rank = rank;
		this.points = points;
		this.value = value;
		this.copy = copy;
	}

	public Card(int suit, int rank, int points, int value) {
		this(suit, rank, points, value, 0);
	}

	/** Same rank and suit (copy and points are ignored). */
	public boolean isSame(Card card) {
		return card != null && card.rank == rank && card.suit == suit;
	}

	/** An independent copy. */
	@Override
	public Card clone() {
		Card card = new Card(suit, rank, points, value, copy);
		card.toX = toX;
		card.toY = toY;
		card.toRot = toRot;
		return card;
	}

	/** The rank code then the suit letter, e.g. "2C", "10E", "AO"; a joker is "_". */
	@Override
	public String toString() {
		String code;
		switch (rank) {
			case -1: return "_";
			case 14: code = "10"; break;
			case 15: code = "J"; break;
			case 16: code = "Q"; break;
			case 17: code = "K"; break;
			case 18: code = "A"; break;
			default: code = String.valueOf(RANK_CODES.charAt(rank - 6));
		}
		return code + "?POEC".charAt(suit);
	}
}
