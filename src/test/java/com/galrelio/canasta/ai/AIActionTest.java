/*
 * Tests how AIAction scores a proposed new meld or an addition to a meld, and how AIActionList
 * stores, sorts, limits and removes actions. Cards come from TestCards. setRules must run before
 * each test because scoring and meld legality read the MeldsOnTable rule statics it sets.
 */
package com.galrelio.canasta.ai;

import static com.galrelio.canasta.ai.TestCards.deck;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import org.junit.Before;
import org.junit.Test;

public class AIActionTest {

	@Before
	public void setRules() {
		TestCards.setRules();
	}

	/**
	 * Overwrites the computed score, so the list tests control ordering directly whatever the
	 * cards would score.
	 */
	private static AIAction action(int score) {
		AIAction action = new AIAction(deck("KP", "KO", "KE"));
		action.score = score;
		return action;
	}

	@Test
	public void aNewMeldScoresItsPointsWithTheCanastaBonus() {
		AIAction short3 = new AIAction(deck("KP", "KO", "KE"));
		// Three natural kings at 10 points each; no bonus applies below seven cards.
		assertEquals(30, short3.score);
		assertTrue(short3.isClean);
		AIAction canasta = new AIAction(deck("KP", "KO", "KE", "KC", "KP", "KO", "_"));
		// Seven cards make a canasta, and the joker makes it dirty: a 300 bonus plus six kings at
		// 10 and the joker at 50.
		assertEquals(300 + 60 + 50, canasta.score);
		assertFalse(canasta.isClean);
		assertEquals(1, canasta.numWildCards);
	}

	@Test
	public void anAdditionScoresTheGainWithAPartialBonusUntilTheCanasta() {
		MeldsOnTable table = TestCards.meldArea();
		MeldSprite eights = table.createNewMeld(deck("8P", "8O", "8E"));
		MeldSprite queens = table.createNewMeld(deck("QP", "QO", "QE", "QC", "QP", "QO"));

		// 4 clean cards: 40 + 4 * 500 / 14, less the 30 the meld had.
		assertEquals(40 + 142 - 30, new AIAction(deck("8C"), eights).score);
		// 5 dirty cards: 60 + 5 * 300 / 14 - 30.
		AIAction dirty = new AIAction(deck("8C", "2P"), eights);
		// The partial bonus truncates: 5 * 300 / 14 = 107.1 becomes 107, just as 4 * 500 / 14 =
		// 142.9 became 142.
		assertEquals(60 + 107 - 30, dirty.score);
		assertFalse(dirty.isClean);
		// A seventh card scores the canasta instead of the partial bonus.
		assertEquals(500 + 70 - 60, new AIAction(deck("QE"), queens).score);
		// Scoring an addition only evaluates it; the melds on the table keep their 3 and 6 cards.
		assertEquals(3, eights.meld.numCards);
		assertEquals(6, queens.meld.numCards);
	}

	@Test
	public void theListKeepsTheOrderGivenUntilSorted() {
		// The capacity fixes the array length, and unused slots stay null at the end.
		AIActionList list = new AIActionList(5);
		AIAction a = action(10), b = action(30), c = action(20), d = action(25);
		list.add(a);
		list.add(b);
		list.add(c);
		list.add(d);
		assertArrayEquals(new AIAction[] {a, b, c, d, null}, list.actions);
		// sort(false) orders by descending score (30, 25, 20, 10); sort(true) orders by ascending
		// score.
		list.sort(false);
		assertArrayEquals(new AIAction[] {b, d, c, a, null}, list.actions);
		list.sort(true);
		assertArrayEquals(new AIAction[] {a, c, d, b, null}, list.actions);

		// After the ascending sort, removeFirst takes a and removeBottom takes b, the last filled
		// slot. remove returns the action, or null when it is absent. The remaining actions stay
		// packed at the front.
		assertSame(a, list.removeFirst());
		assertSame(b, list.removeBottom());
		assertSame(d, list.remove(d));
		assertNull(list.remove(a));
		assertArrayEquals(new AIAction[] {c, null, null, null, null}, list.actions);
		assertSame(c, list.removeFirst());
		// Removing from an empty list returns null instead of throwing.
		assertNull(list.removeFirst());
		assertEquals(0, list.numActions);
	}

	@Test
	public void theListRefusesActionsWhenFullOrBelowTheMinimumScore() {
		AIActionList list = new AIActionList(2);
		// The minimum is inclusive: 14 is refused and 15 is accepted. Once two actions fill the
		// list, even a score of 200 is refused, with nothing evicted.
		list.minScore = 15;
		assertFalse(list.add(action(14)));
		assertTrue(list.add(action(15)));
		assertTrue(list.add(action(100)));
		assertFalse(list.add(action(200)));
		assertEquals(2, list.numActions);
		// reset nulls every slot and zeroes the count, so the list accepts actions again.
		list.reset();
		assertArrayEquals(new AIAction[] {null, null}, list.actions);
		assertTrue(list.add(action(200)));
	}
}
