/*
 * Runs one full AI turn through AIManager for each difficulty, in the order the game uses. The
 * test calls init with the discard pile, stock and a finish callback, sets the rule statics, calls
 * start, and then polls getNextAction, applying each decision to its own hand and meld area. The
 * AI finishes its processes on a worker thread, and its callback releases the processed semaphore.
 * nextAction blocks on that semaphore while the manager answers ACTION_WAIT. The turn must end in
 * a discard after at least 50 melded points, and every meld or addition must use hand cards and be
 * accepted by MeldsOnTable.
 */
package com.galrelio.canasta.ai;

import static com.galrelio.canasta.ai.TestCards.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrelio.canasta.Points;
import com.riva.library.cards.Deck;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** An AI turn driven as Canasta drives it: start, then getNextAction after each process. */
@RunWith(Parameterized.class)
public class AIManagerTest {

	/**
	 * Each row becomes one run named by its first element; the second element is passed to the
	 * constructor.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> types() {
		return Arrays.asList(new Object[][] {
			{"easy", AIManager.TYPE_EASY}, {"normal", AIManager.TYPE_NORMAL}, {"hard", AIManager.TYPE_HARD}});
	}

	private final int type;
	/** Released by IAIProcessFinished, on the AI's worker thread. */
	private final Semaphore processed = new Semaphore(0);

	public AIManagerTest(String name, int type) {
		this.type = type;
	}

	/** The next decision, waiting for the AI's process while it answers ACTION_WAIT. */
	private int nextAction() throws InterruptedException {
		// Polls at most ten times, and each acquire times out after ten seconds, so a stuck AI
		// fails the test instead of hanging it. The inner loop keeps acquiring until hasProcessed
		// is set, so a permit released earlier cannot end the wait too soon.
		for (int i = 0; i < 10; i++) {
			int action = AIManager.getNextAction();
			if (action != AIManager.ACTION_WAIT) {
				return action;
			}
			while (!AIManager.hasProcessed) {
				assertTrue("the process ends", processed.tryAcquire(10, TimeUnit.SECONDS));
			}
		}
		throw new AssertionError("the AI keeps waiting");
	}

	@Test
	public void aTurnBuysThenMeldsAndDiscardsCardsOfItsHand() throws Exception {
		TestCards.setRules();
		Deck stock = TestCards.fullDeck();
		// The pile holds one seven taken out of the stock, so that card cannot also be drawn.
		MeldSprite discardPile = new MeldSprite(85, 122, 0, 0, 0, null);
		discardPile.setType(3);
		discardPile.add(take(stock, "7E"));
		Deck hand = new Deck();
		// Each hand card is removed from the stock, so the stock and the hand never share a Card
		// object.
		for (String code : new String[] {"AP", "AO", "AE", "9P", "9O", "9E", "5P", "8C", "JE", "4O", "QP"}) {
			hand.addBottom(take(stock, code));
		}
		MeldsOnTable team = TestCards.meldArea(), rivals = TestCards.meldArea();

		// init comes before setType and start; the method reference adds one permit each time the
		// AI finishes a process.
		AIManager.init(discardPile.meld, stock, 4, processed::release);
		AIManager.setType(type);
		AIManager.numCanastasToGoOut = 1;
		AIManager.canAddTopCompletedCanasta = false;
		AIManager.playerNumRedThrees = 0;
		AIManager.rivalNumRedThrees = 0;
		// A 50-point opening minimum, which the melded >= 50 check at the discard relies on.
		AIManager.minPointsToMeld = 50;
		AIManager.start(hand, team.melds, rivals.melds, false, 11, 11, false);
		// start launches the first process; the test waits for it before polling for decisions.
		assertTrue("the process ends", processed.tryAcquire(10, TimeUnit.SECONDS));

		// Nothing in the hand goes with the seven on the pile.
		assertEquals(AIManager.ACTION_BUY_STOCK, nextAction());
		// The stock's top card is a joker.
		hand.addBottom(stock.removeTop());

		// Running total of Points.cardsPoints over every meld and addition applied this turn.
		int melded = 0;
		for (int step = 0; step < 20; step++) {
			int action = nextAction();
			switch (action) {
			case AIManager.ACTION_CREATE_MELD:
				// The proposed cards must all still be in the hand.
				assertTrue(AIManager.deck + " in " + hand, hand.hasCards(AIManager.deck));
				assertNotNull("a legal meld: " + AIManager.deck, team.createNewMeld(AIManager.deck));
				break;
			case AIManager.ACTION_ADD_TO_MELD:
				assertTrue(AIManager.deck + " in " + hand, hand.hasCards(AIManager.deck));
				assertTrue(team.melds.contains(AIManager.meld));
				assertTrue("a legal addition: " + AIManager.deck, team.addToMeld(AIManager.meld, AIManager.deck));
				break;
			case AIManager.ACTION_DISCARD:
				assertTrue(AIManager.card + " in " + hand, hand.indexOf(AIManager.card) >= 0);
				// A discard is accepted only once the melded total reaches the opening minimum.
				assertTrue("melded " + melded + " points", melded >= 50);
				return;
			default:
				fail("action " + action);
			}
			// Removing the played cards keeps the hand given to start in step with the table, so
			// later decisions come from what remains.
			melded += Points.cardsPoints(AIManager.deck);
			for (int i = 0; i < AIManager.deck.numCards; i++) {
				hand.remove(AIManager.deck.get(i));
			}
		}
		// Twenty applied steps without a discard counts as a failure.
		fail("no discard");
	}
}
