package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.galrelio.canasta.ai.AIManager;
import com.riva.library.cards.Card;

import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** At the AI seats the AI of the chosen difficulty plays its turns until it is the human's turn. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AiTurnsTest extends GameTestBase {

	@Parameters(name = "{0}, {1} players")
	public static List<Object[]> rules() {
		return Arrays.asList(new Object[][] {
			{"easy", "2", AIManager.TYPE_EASY, Arrays.asList(2)},
			{"normal", "4", AIManager.TYPE_NORMAL, Arrays.asList(1, 2, 3)},
			{"hard", "4", AIManager.TYPE_HARD, Arrays.asList(1, 2, 3)},
			{"hard", "2", AIManager.TYPE_HARD, Arrays.asList(2)},
		});
	}

	private final String difficulty;
	private final String players;
	private final int type;
	private final List<Integer> aiSeats;

	public AiTurnsTest(String difficulty, String players, int type, List<Integer> aiSeats) {
		this.difficulty = difficulty;
		this.players = players;
		this.type = type;
		this.aiSeats = aiSeats;
	}

	@Test
	public void theAiSeatsPlayInTurnUntilTheHuman() {
		settings("num_players", players, "difficult", difficulty, "show_startup_tips", false);
		start();
		// The first game moves the first turn one seat on from this one: the first AI seat.
		setField("firstPlayer", 0);
		runUntil("the deal", 60, () -> (boolean) field("hasGameStarted") && !(boolean) field("isDealing"));
		assertEquals(type, AIManager.type);
		Card firstDiscard = discardPile().meld.cards.last();
		int stockAfterDeal = stock().numCards;

		// The AI thinks a little longer than the looper's steps, so the thinking animation can be seen.
		Runnable think = AIManager.process;
		AIManager.process = () -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
			think.run();
		};
		List<Integer> turns = new ArrayList<>();
		boolean[] thinking = {false};
		AnimatedSprite thinkingSprite = field("thinkingSprite");
		runUntil("the AI turns", 240, () -> {
			int turn = field("turn");
			if (turns.isEmpty() || turns.get(turns.size() - 1) != turn) {
				turns.add(turn);
			}
			thinking[0] |= thinkingSprite.isVisible();
			return isHumanTurnReady();
		});

		AIManager.process = think;
		List<Integer> expected = new ArrayList<>(aiSeats);
		expected.add(0);
		assertEquals(expected, turns);
		// Easy and normal think again after drawing, with the thinking animation on; some hard
		// strategies play on from their first thinking.
		assertTrue("the thinking animation showed", thinking[0] || type == AIManager.TYPE_HARD);
		assertNotSame("an AI discarded", firstDiscard, discardPile().meld.cards.last());
		assertTrue("the AIs drew", stock().numCards < stockAfterDeal || discardPile().meld.numCards == 1);
		assertEquals(108, cardsOnTable());
	}
}
