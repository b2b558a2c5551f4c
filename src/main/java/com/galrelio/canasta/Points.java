package com.galrelio.canasta;

import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.Meld;

/**
 * Static scoring tables and helpers; never instantiated.
 */
public class Points {

	/**The value for red 3. The base value is 100 points */
	public static final int redThree = 100;
	
	/**All red three multiplier */
	public static final int allRedThreeMult = 2;

	/**The value for a 3 */
	public static final int THREE = 5;

	/**The value for a 4 */
	public static final int FOUR = 5;

	/**The value for a 5 */
	public static final int FIVE = 5;

	/**The value for a 6 */
	public static final int SIX = 5;

	/**The value for a 7 */
	public static final int SEVEN = 5;

	/**The value for a 8 */
	public static final int EIGHT = 10;

	/**The value for a 9 */
	public static final int NINE = 10;

	/**The value for a 10 */
	public static final int TEN = 10;

	/**The value for a Jack */
	public static final int JACK = 10;

	/**The value for a Queen */
	public static final int QUEEN = 10;

	/**The value for a King */
	public static final int KING = 10;

	/**The value for an Ace */
	public static final int ACE = 20;

	/**The value for a Two */
	public static final int TWO = 20;

	/**The value for a Joker */
	public static final int JOKER = 50;
	
	/**The base value for an dirt canasta */
	public static final int dirtCanasta = 300;

	/**The base value for an clean canasta */
	public static final int cleanCanasta = 500;

	/**The base value for going out */
	public static final int goingOut = 100;
	
	/**Minimal number of points for meld when playing 1495 rules */
	public static final int minPointsMeld1495 = 50;	

	/**Minimal number of points for meld when playing 2995 rules */
	public static final int minPointsMeld2995 = 90;	

	/**Minimal number of points for meld when playing 3000 rules */
	public static final int minPointsMeld3000 = 120;		

	/**Minimal number of points for melding in negative points */
	public static final int minPointsMeldNegative = 15;		

	private Points() {
	}

	/**
	 * Sums card values of a meld; unless onlyCards is true, seven or more cards add the canasta
	 * bonus, 300 dirty or 500 clean. Seven kings, clean: 500 + 7 × 10 = 570.
	 */
	public static int meldPoints(Meld mMeld, boolean onlyCards) {
		int points;
		points = 0;
		if (onlyCards==false) {
			// Seven is the canasta threshold; a dirty meld of five kings, a two and a joker scores
			// 300 + 50 + 20 + 50 = 420.
			if (mMeld.numCards >= 7) {
				if (mMeld.isClean == false) {
					points += dirtCanasta;
				} else {
					points += cleanCanasta;
				}
			}
		}
		// Ranks run 7 (three) to 18 (ace), with 6 for two and -1 for joker; any other rank adds
		// nothing.
		mMeld.cards.startLoop();
		while (mMeld.cards.next()) {
			switch (mMeld.cards.card.rank) {
			case -1:
				points += JOKER;
				break;
			case 6:
				points += TWO;
				break;
			case 18:
				points += ACE;
				break;
			case 17:
				points += KING;
				break;
			case 16:
				points += QUEEN;
				break;
			case 15:
				points += JACK;
				break;
			case 14:
				points += TEN;
				break;
			case 13:
				points += NINE;
				break;
			case 12:
				points += EIGHT;
				break;
			case 11:
				points += SEVEN;
				break;
			case 10:
				points += SIX;
				break;
			case 9:
				points += FIVE;
				break;
			case 8:
				points += FOUR;
				break;
			case 7:
				points += THREE;
				break;
			}
		}
		return points;
	}

	/**
	 * Same card values as meldPoints without any canasta bonus, e.g. a joker, an ace and a four
	 * give 50 + 20 + 5 = 75.
	 */
	public static int cardsPoints(Deck mCards) {
		int points;
		points = 0;
		mCards.startLoop();
		while (mCards.next()) {
			switch (mCards.card.rank) {
			case -1:
				points += JOKER;
				break;
			case 6:
				points += TWO;
				break;
			case 18:
				points += ACE;
				break;
			case 17:
				points += KING;
				break;
			case 16:
				points += QUEEN;
				break;
			case 15:
				points += JACK;
				break;
			case 14:
				points += TEN;
				break;
			case 13:
				points += NINE;
				break;
			case 12:
				points += EIGHT;
				break;
			case 11:
				points += SEVEN;
				break;
			case 10:
				points += SIX;
				break;
			case 9:
				points += FIVE;
				break;
			case 8:
				points += FOUR;
				break;
			case 7:
				points += THREE;
				break;
			}
		}
		return points;
	}

}
