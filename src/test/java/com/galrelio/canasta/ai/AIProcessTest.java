package com.galrelio.canasta.ai;

import static com.galrelio.canasta.ai.TestCards.codes;
import static com.galrelio.canasta.ai.TestCards.deck;
import static org.junit.Assert.assertEquals;

import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldsOnTable;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AIProcessTest {

	private MeldsOnTable table;

	@Before
	public void setUp() {
		TestCards.setRules();
		table = TestCards.meldArea();
		// The red-three meld lies among the team's melds, as in the game.
		table.createNewMeld(deck("3O"));
	}

	/** startProcess's proposals in order, as "cards (score)" with " to <meld>" for an addition. */
	private static List<String> proposals(Deck hand, MeldsOnTable melds) {
		AIProcess.startProcess(hand, melds.melds);
		List<String> proposals = new ArrayList<String>();
		for (int i = 0; i < AIProcess.actionList.numActions; i++) {
			AIAction action = AIProcess.actionList.actions[i];
			proposals.add(codes(action.cards) + (action.dest == null ? "" : " to " + codes(action.dest.meld.cards))
					+ " (" + action.score + ")");
		}
		return proposals;
	}

	@Test
	public void proposesEachNewGroupAndEachAdditionBestFirst() {
		table.createNewMeld(deck("8P", "8O", "8E"));
		// Two wild cards: each group with one of them is proposed with the other one too.
		Deck hand = deck("KP", "KO", "KE", "9P", "9E", "5C", "2P", "_", "8C", "4O");

		assertEquals(Arrays.asList(
				"2P 8C _ to 8E 8O 8P (208)",
				"8C to 8E 8O 8P (152)",
				"2P 8C to 8E 8O 8P (137)",
				"KE KO KP _ (80)",
				"9E 9P _ (70)",
				"2P KE KO KP (50)",
				"2P 9E 9P (40)",
				"KE KO KP (30)"), proposals(hand, table));
		assertEquals(3, table.melds.get(1).meld.numCards);
	}

	@Test
	public void neverProposesAMeldAgainstTheRules() {
		table.createNewMeld(deck("QP", "QO", "2E"));
		table.createNewMeld(deck("JP", "JO", "JE", "JC", "2O", "2E", "_"));
		// One natural with wild cards, black threes with a red one, a red three beside the red-three
		// meld; the queens take one wild card but not two, the dirty canasta of jacks no fourth.
		Deck hand = deck("5C", "2P", "_", "2C", "3P", "3E", "3C");

		assertEquals(Arrays.asList("2P to 2E QO QP (105)"), proposals(hand, table));
	}
}
