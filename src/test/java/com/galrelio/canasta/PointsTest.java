/*
 * Checks Points.meldPoints and Points.cardsPoints on melds and card lists built from text codes by
 * TestCards, with the rules reset before each test.
 */
package com.galrelio.canasta;

import static com.galrelio.canasta.ai.TestCards.deck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galrelio.canasta.ai.TestCards;
import com.riva.library.cards.melds.Meld;
import com.riva.library.cards.melds.MeldSprite;

import org.junit.Before;
import org.junit.Test;

public class PointsTest {

	@Before
	public void setRules() {
		TestCards.setRules();
	}

	/**
	 * Builds the meld through the meld area; the null check makes a combination it refuses fail
	 * here rather than as a later NullPointerException.
	 */
	private static Meld meld(String... codes) {
		MeldSprite meld = TestCards.meldArea().createNewMeld(deck(codes));
		assertNotNull(meld);
		return meld.meld;
	}

	@Test
	public void meldPointsAddTheCanastaBonusFromSevenCards() {
		Meld clean = meld("KP", "KO", "KE", "KC", "KP", "KO", "KE");
		// Seven kings give 7 × 10 = 70 card points plus a 500 bonus, so 570; with true only the 70
		// is counted.
		assertEquals(500 + 70, Points.meldPoints(clean, false));
		assertEquals(70, Points.meldPoints(clean, true));
		// Five kings (50), a two (20) and a joker (50) make 120, plus a 300 bonus, so 420.
		assertEquals(300 + 50 + 50 + 20, Points.meldPoints(meld("KP", "KO", "KE", "KC", "KP", "2C", "_"), false));
		// Six cards are not a canasta yet.
		assertEquals(80 + 40, Points.meldPoints(meld("AP", "AO", "AE", "AC", "2P", "2O"), false));
	}

	@Test
	public void cardsPointsCountEachRankWithoutBonus() {
		// joker 50, two 20, three to seven 5, eight to king 10, ace 20
		assertEquals(50 + 20 + 5 * 5 + 10 * 6 + 20,
				Points.cardsPoints(deck("_", "2C", "3O", "4P", "5E", "6C", "7P", "8O", "9E", "10C", "JP", "QO", "KE", "AC")));
		assertEquals(70, Points.cardsPoints(deck("KP", "KO", "KE", "KC", "KP", "KO", "KE")));
	}
}
