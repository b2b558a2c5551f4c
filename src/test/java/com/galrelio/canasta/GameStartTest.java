/*
 * Checks, under Robolectric through GameTestBase, that the game activity opens with its scene, a
 * 108-card deck, a human hand at seat 0, AI hands at seats 1 to 3, and its render surface laid out
 * under the banner slot. A second test stores two-player rules before start, forces the first
 * player so the turn reaches the human, and reads back the parsed rule fields, dealt hands, pile
 * and stock by reflection. It then steps through the startup tip dialog.
 */
package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelio.canasta.ai.AIManager;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.hands.AIHand;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.melds.MeldSprite;

import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The game screen opens, and a new game is read from the rules, dealt and started. */
public class GameStartTest extends GameTestBase {

	@Test
	public void gameScreenOpensWithTheTableBelowTheBannerSlot() {
		start();

		assertSame(field("mScene"), game.getEngine().getScene());
		assertEquals(108, ((Deck) field("deckOriginal")).numCards);
		assertTrue(hand(0) instanceof HandReleaseMultipleExpand);
		for (int seat = 1; seat < 4; seat++) {
			assertTrue(hand(seat) instanceof AIHand);
		}
		assertNotNull(field("playerMelds"));
		assertNotNull(field("rivalMelds"));
		// Nothing lies on the pile yet when start returns.
		assertEquals(0, discardPile().meld.numCards);

		View banner = game.findViewById(R.id.ad_container);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		RenderSurfaceView surface = field("mRenderSurfaceView");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surface.getLayoutParams();
		// Both the layout rule and the measured positions are checked, so an overlapping layout
		// fails even when the rule is set.
		assertEquals(R.id.ad_container, params.getRules()[RelativeLayout.BELOW]);
		assertTrue(surface.getTop() >= banner.getBottom());
	}

	@Test
	public void newGameReadsTheRulesDealsAndStartsTheFirstTurn() {
		settings("num_players", "2", "dir_clock", false, "difficult", "easy", "total_points", "7000",
				"num_hand_cards", "13", "go_out_cond", "none", "draw_two", true, "initial_frozen", false,
				"add_top_completed_canasta", false);
		// The preferences must be stored before start, since the activity reads them as it creates
		// the game.
		start();
		// With two players counter-clockwise the turn moves by -2, so seat 2 hands the first turn to the human.
		setField("firstPlayer", 2);
		waitForHumanTurn();

		assertEquals(2, (int) field("prefNumPlayers"));
		// The fields hold parsed values: dir_clock false gives -1, go_out_cond none gives 0,
		// draw_two true gives 2.
		assertEquals(-1, (int) field("prefDirection"));
		assertEquals(AIManager.TYPE_EASY, AIManager.type);
		assertEquals(7000, (int) field("prefTotalPoints"));
		assertEquals(0, (int) field("prefMinCanastraToGoOut"));
		assertEquals(2, (int) field("prefDrawNumFromStock"));
		assertFalse(field("prefIsDiscardInitalFrozen"));
		assertFalse(field("prefCanAddTopCardToCompleteCanasta"));
		assertEquals(0, (int) field("firstPlayer"));

		assertEquals(13, hand(0).getNumCards());
		assertEquals(13, hand(2).getNumCards());
		// With two players only seats 0 and 2 are dealt to.
		assertEquals(0, hand(1).getNumCards());
		assertEquals(0, hand(3).getNumCards());
		for (int seat : new int[] {0, 2}) {
			Deck cards = hand(seat).getCards();
			for (int i = 0; i < cards.numCards; i++) {
				assertFalse("red three left in a hand", isRedThree(cards.get(i)));
			}
		}
		Card top = discardPile().meld.cards.last();
		// Ranks 6 and -1 are the wild cards, so the opening top card is neither wild nor a red
		// three.
		assertFalse(isRedThree(top) || top.rank == 6 || top.rank == -1);
		int redThrees = 0;
		for (String side : new String[] {"playerRedThrees", "rivalRedThrees"}) {
			MeldSprite meld = field(side);
			redThrees += meld == null ? 0 : meld.meld.numCards;
		}
		// Each red three set aside also leaves the stock: with one red three and a one-card pile,
		// 108 - 26 - 1 - 1 = 80.
		assertEquals(108 - 26 - redThrees - discardPile().meld.numCards, stock().numCards);
		// The count includes the melds, so no card is lost or counted twice.
		assertEquals(108, cardsOnTable());

		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		TextView message = tip.findViewById(R.id.dialog_startup_tip_message);
		String first = message.getText().toString();
		tip.findViewById(R.id.dialog_startup_tip_next).performClick();
		assertNotEquals(first, message.getText().toString());
		tip.findViewById(R.id.dialog_startup_tip_not_show_again).performClick();
		// The not-show-again button turns the preference off.
		assertFalse(PreferenceInterface.getShowStartupTips(game));
	}

	private static boolean isRedThree(Card card) {
		return card.rank == 7 && (card.suit == 2 || card.suit == 4);
	}
}
