package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.galrelio.canasta.ai.AIManager;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import com.riva.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

/**
 * The human's turn as a player plays it, by taps on the table and the menu: drawing, taking the
 * discard pile, melding, discarding and undoing, then the rules these rest on (the frozen pile, the
 * opening minimum, going out). A game of two with the human first; cards are arranged after the
 * deal, the turn is then played through the game's own touch handling.
 */
public class HumanTurnTest extends GameTestBase {
	// Rank codes of the card library; a three is a black three unless asked for as RED_THREE.
	private static final int JOKER = -1, TWO = 6, THREE = 7, FIVE = 9, EIGHT = 12, NINE = 13, TEN = 14,
			QUEEN = 16, KING = 17, ACE = 18, RED_THREE = 100;

	private final Runnable aiProcess = AIManager.process;
	private float cardW, cardH;

	@After
	public void letTheAiThinkAgain() {
		AIManager.process = aiProcess;
	}

	// ---- jobs ----

	@Test
	public void aTapOnTheStockDrawsTwoAndReplacesRedThrees() {
		startFirstTurn(null, "draw_two", true);
		Card[] held = giveHand(KING, QUEEN, NINE, FIVE, RED_THREE);
		Card[] top = stockTop(EIGHT, RED_THREE, ACE, TEN, JOKER);
		int stockBefore = stock().numCards;

		tapStock();

		Deck cards = hand(0).getCards();
		// The held red three is replaced by the top card, the drawn one by the next: two cards drawn.
		assertEquals(7, cards.numCards);
		for (Card card : new Card[] {top[0], top[2], top[3]}) {
			assertTrue(card + " in the hand", cards.indexOf(card) >= 0);
		}
		assertTrue(cards.indexOf(held[4]) < 0);
		MeldSprite redThrees = field("playerRedThrees");
		assertTrue(redThrees.meld.cards.indexOf(held[4]) >= 0 && redThrees.meld.cards.indexOf(top[1]) >= 0);
		assertEquals(stockBefore - 4, stock().numCards);
		assertSame(top[4], stock().getTop());

		tapStock();
		assertEquals("one draw a turn", 7, hand(0).getNumCards());
		assertEquals(108, cardsOnTable());
	}

	@Test
	public void aTapOnThePileThenOnTheMeldAreaTakesTheWholePile() {
		Card[][] pile = new Card[1][];
		startFirstTurn(() -> pile[0] = setPile(NINE, QUEEN, ACE), "initial_frozen", false);
		Card[] held = giveHand(ACE, JOKER, KING, FIVE, EIGHT);
		int stockBefore = stock().numCards;

		tapPile();
		assertSame(pile[0][2], field("discardPileTop"));
		select(held[0], held[1]);
		tapMeldArea();

		// An unfrozen pile is taken with one natural card and a wild card; 90 points open the melds.
		MeldSprite aces = meldOf(ACE);
		assertEquals(3, aces.meld.numCards);
		assertTrue(aces.meld.cards.indexOf(pile[0][2]) >= 0 && aces.meld.cards.indexOf(held[1]) >= 0);
		assertEquals(0, discardPile().meld.numCards);
		Deck cards = hand(0).getCards();
		assertEquals(5, cards.numCards);
		assertTrue(cards.indexOf(pile[0][0]) >= 0 && cards.indexOf(pile[0][1]) >= 0);
		assertEquals(stockBefore, stock().numCards);
		assertFalse(field("mustBuy"));
		assertEquals(108, cardsOnTable());
	}

	@Test
	public void selectedCardsMakeAMeldOnTheAreaAndExtendATappedMeld() {
		startFirstTurn(null);
		Card[] held = giveHand(KING, KING, KING, KING, FIVE);
		stockTop(EIGHT);
		tapStock();

		select(held[0], held[1], held[2]);
		tapMeldArea();
		MeldSprite kings = meldOf(KING);
		assertEquals(3, kings.meld.numCards);
		assertEquals(3, hand(0).getNumCards());

		select(held[4]);
		tapMeld(kings);
		assertEquals("a five does not go with kings", 3, kings.meld.numCards);

		select(held[4], held[3]);
		tapMeld(kings);
		assertEquals(4, kings.meld.numCards);
		assertTrue(kings.meld.cards.indexOf(held[3]) >= 0);
		assertEquals(2, hand(0).getNumCards());
	}

	@Test
	public void oneSelectedCardTappedOnThePileEndsTheTurn() {
		startFirstTurn(null);
		Card[] held = giveHand(KING, QUEEN, NINE, FIVE);
		stockTop(EIGHT);
		tapStock();
		holdTheAi();

		tapPile();
		assertEquals(getString(R.string.hint_discard_one), ShadowToast.getTextOfLatestToast());
		select(held[2]);
		tapPile();
		runUntil("the next turn", 5, () -> (int) field("turn") != 0);

		assertSame(held[2], discardPile().meld.cards.last());
		assertEquals(4, hand(0).getNumCards());
		assertTrue(hand(0).getCards().indexOf(held[2]) < 0);
		assertEquals(2, (int) field("turn"));
		assertTrue(field("mustBuy"));
		assertFalse(((HandReleaseMultipleExpand) hand(0)).isExpanded);
	}

	@Test
	public void theMenuUndoTakesBackTheLastMeldThenThePile() {
		Card[][] pile = new Card[1][];
		startFirstTurn(() -> pile[0] = setPile(NINE, QUEEN, ACE), "initial_frozen", false);
		Card[] held = giveHand(ACE, ACE, KING, KING, KING, FIVE);
		assertFalse("nothing to undo", undoEnabled());

		tapPile();
		select(held[0], held[1]);
		tapMeldArea();
		select(held[2], held[3], held[4]);
		tapMeldArea();
		assertEquals(3, hand(0).getNumCards());
		assertTrue(undoEnabled());

		undo();
		assertNull("the kings are back", meldOf(KING));
		assertNotNull(meldOf(ACE));
		assertEquals(6, hand(0).getNumCards());

		undo();
		assertNull(meldOf(ACE));
		assertEquals(Arrays.asList(pile[0]), cardsOf(discardPile().meld.cards));
		assertEquals(new HashSet<>(Arrays.asList(held)), new HashSet<>(cardsOf(hand(0).getCards())));
		assertTrue("draw again", field("mustBuy"));
		assertFalse(undoEnabled());

		undo();
		assertEquals(getString(R.string.hint_cant_undo), ShadowToast.getTextOfLatestToast());
		tapStock();
		assertEquals("the stock can be drawn again", 7, hand(0).getNumCards());
	}

	@Test
	public void cardsThatCannotJoinTheMeldOfTheirRankMakeNoSecondMeld() {
		MeldSprite[] canasta = new MeldSprite[1];
		startFirstTurn(() -> canasta[0] = arrangeMeld(KING, KING, KING, KING, TWO, TWO, JOKER));
		Card[] held = giveHand(KING, KING, TWO, TWO, FIVE);
		stockTop(EIGHT);
		tapStock();

		select(held[0], held[1], held[2], held[3]);
		tapMeldArea();
		assertEquals(1, playerMelds().melds.stream().filter(meld -> meld.meld.mainRank == KING).count());
		assertSame(canasta[0], ((MeldSprite[]) field("playerMeldsByRank"))[KING - 6]);
		assertEquals(6, hand(0).getNumCards());
	}

	@Test
	public void undoingTheMeldThatReleasedThePileMakesTheRestWaitAgain() {
		Card[][] pile = new Card[1][];
		startFirstTurn(() -> pile[0] = setPile(NINE, QUEEN, KING));
		Card[] held = giveHand(KING, KING, ACE, ACE, ACE, FIVE);
		tapPile();
		select(held[0], held[1]);
		tapMeldArea();
		select(held[2], held[3], held[4]);
		tapMeldArea();

		undo();
		assertEquals(Arrays.asList(pile[0][0], pile[0][1]), cardsOf(discardPile().meld.cards));
		select(held[2], held[3], held[4]);
		tapMeldArea();
		assertEquals(0, discardPile().meld.numCards);
		assertTrue(hand(0).getCards().indexOf(pile[0][0]) >= 0);
	}

	@Test
	public void undoLeavesARedThreeOfThePileThatNeverLeftIt() {
		Card[][] pile = new Card[1][];
		startFirstTurn(() -> {
			pile[0] = setPile(NINE, RED_THREE, QUEEN, KING);
			if (field("playerRedThrees") == null) {
				setField("playerRedThrees", playerMelds().createNewMeld(new Deck(take(RED_THREE)[0])));
			}
		});
		Card[] held = giveHand(KING, KING, FIVE, EIGHT);
		int redThrees = ((MeldSprite) field("playerRedThrees")).meld.numCards;
		tapPile();
		select(held[0], held[1]);
		tapMeldArea();
		// 30 points: only the top card was taken, the red three still lies in the pile.

		undo();
		assertEquals(Arrays.asList(pile[0]), cardsOf(discardPile().meld.cards));
		assertEquals(redThrees, ((MeldSprite) field("playerRedThrees")).meld.numCards);
		assertEquals(108, cardsOnTable());
	}

	// ---- the frozen pile ----

	@Test
	public void aPileFrozenForATeamWithoutMeldsNeedsTwoNaturalsOfTheTopRank() {
		Card[][] pile = new Card[1][];
		startFirstTurn(() -> pile[0] = setPile(NINE, QUEEN, ACE));
		Card[] held = giveHand(ACE, ACE, JOKER, FIVE, EIGHT);

		tapPile();
		select(held[0], held[2]);
		tapMeldArea();
		assertEquals(getString(R.string.hint_two_cards_same_rank), ShadowToast.getTextOfLatestToast());
		assertNull(meldOf(ACE));
		assertEquals(3, discardPile().meld.numCards);

		select(held[2], held[1]);
		tapMeldArea();
		assertEquals(3, meldOf(ACE).meld.numCards);
		assertEquals(0, discardPile().meld.numCards);
		assertEquals(5, hand(0).getNumCards());
	}

	@Test
	public void aWildCardInThePileFreezesItForATeamWithMelds() {
		Card[][] pile = new Card[1][];
		MeldSprite[] aces = new MeldSprite[1];
		startFirstTurn(() -> {
			pile[0] = setPile(NINE, TWO, ACE);
			aces[0] = arrangeMeld(ACE, ACE, ACE);
		});
		Card[] held = giveHand(ACE, ACE, KING, FIVE);

		tapPile();
		select(held[0]);
		tapMeld(aces[0]);
		assertEquals(getString(R.string.hint_two_cards_same_rank), ShadowToast.getTextOfLatestToast());
		assertEquals(3, aces[0].meld.numCards);

		select(held[1]);
		tapMeld(aces[0]);
		assertEquals(6, aces[0].meld.numCards);
		assertEquals(0, discardPile().meld.numCards);
		assertTrue(hand(0).getCards().indexOf(pile[0][1]) >= 0);
		assertEquals(4, hand(0).getNumCards());
	}

	@Test
	public void aThreeOnTopOfThePileCannotBeTaken() {
		startFirstTurn(() -> setPile(NINE, THREE));
		giveHand(KING, QUEEN, NINE, FIVE);

		tapPile();
		assertEquals(getString(R.string.hint_cant_pick_discard), ShadowToast.getTextOfLatestToast());
		assertNull(field("discardPileTop"));
		tapStock();
		assertEquals("the stock is still to draw", 5, hand(0).getNumCards());
	}

	// ---- the opening minimum ----

	@Test
	public void aTurnMeldingLessThanTheMinimumCannotDiscard() {
		startFirstTurn(null);
		Card[] held = giveHand(KING, KING, KING, FIVE);
		stockTop(EIGHT);
		tapStock();
		holdTheAi();
		select(held[0], held[1], held[2]);
		tapMeldArea();

		select(held[3]);
		tapPile();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Your first meld needs 50 points. You have melded 30.",
				((TextView) dialog.findViewById(R.id.dialog_not_points_message)).getText().toString());
		// (Robolectric's removeDialog forgets the dialog without dismissing it, so it is not asked about.)
		dialog.findViewById(R.id.dialog_not_points_negative_button).performClick();
		assertNotNull("continue keeps the meld", meldOf(KING));
		assertEquals(2, hand(0).getNumCards());

		tapPile();
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_not_points_positive_button).performClick();
		assertNull("undo takes the meld back", meldOf(KING));
		assertEquals(5, hand(0).getNumCards());

		select(held[3]);
		tapPile();
		runUntil("the next turn", 5, () -> (int) field("turn") != 0);
		assertSame("without melds the turn ends", held[3], discardPile().meld.cards.last());
	}

	@Test
	public void aPileTakenBelowTheMinimumGivesTheRestOnceItIsReached() {
		Card[][] pile = new Card[1][];
		startFirstTurn(() -> pile[0] = setPile(NINE, QUEEN, KING));
		Card[] held = giveHand(KING, KING, ACE, ACE, ACE, FIVE);

		tapPile();
		select(held[0], held[1]);
		tapMeldArea();
		// 30 points: the top card is taken, the rest of the pile waits.
		assertEquals(3, meldOf(KING).meld.numCards);
		assertEquals(Arrays.asList(pile[0][0], pile[0][1]), cardsOf(discardPile().meld.cards));
		assertEquals(4, hand(0).getNumCards());

		select(held[2], held[3], held[4]);
		tapMeldArea();
		assertEquals(0, discardPile().meld.numCards);
		Deck cards = hand(0).getCards();
		assertTrue(cards.indexOf(pile[0][0]) >= 0 && cards.indexOf(pile[0][1]) >= 0);
		assertEquals(3, cards.numCards);
	}

	@Test
	public void theMinimumFollowsTheTeamsScore() {
		startFirstTurn(null);
		// A game resumed after a round of -200 for the human's side and 3000 for the rivals.
		controller.pause().stop().destroy();
		SavedGame saved = (SavedGame) SaveGameManager.getSavedGame(game);
		saved.pointsPlayerPerRound = new int[] {-200};
		saved.pointsRivalPerRound = new int[] {3000};
		SaveGameManager.saveGame(game, saved);
		start();
		waitForHumanTurn();
		assertEquals("0 (120)", ((ChangeableText) field("rivalMeldPointsText")).getText());

		Card[] held = giveHand(KING, KING, KING, FIVE);
		stockTop(EIGHT);
		tapStock();
		holdTheAi();
		select(held[0], held[1], held[2]);
		tapMeldArea();
		select(held[3]);
		tapPile();
		// Below zero 15 points open the melds, so 30 let the turn end.
		runUntil("the next turn", 5, () -> (int) field("turn") != 0);
		assertSame(held[3], discardPile().meld.cards.last());
		assertEquals("30 (15)", ((ChangeableText) field("playerMeldPointsText")).getText());
	}

	// ---- going out ----

	@Test
	public void discardingTheLastCardWithoutACanastaAsksToUndo() {
		startFirstTurn(null, "go_out_cond", "one");
		Card[] held = giveHand(ACE, ACE, ACE);
		Card five = stockTop(FIVE)[0];
		tapStock();
		select(held);
		tapMeldArea();

		select(five);
		tapPile();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("You need 1 canasta(s) to go out.",
				((TextView) dialog.findViewById(R.id.dialog_not_points_message)).getText().toString());
		dialog.findViewById(R.id.dialog_not_points_negative_button).performClick();

		assertNull("undo last takes the aces back", meldOf(ACE));
		assertEquals(4, hand(0).getNumCards());
		assertTrue(discardPile().meld.cards.indexOf(five) < 0);
		assertEquals(0, (int) field("playerGoneOut"));
		assertEquals(0, (int) field("turn"));
	}

	@Test
	public void meldingTheLastCardsIntoACanastaGoesOut() {
		startFirstTurn(null, "go_out_cond", "one");
		Card[] held = giveHand(KING, KING, KING, KING, KING, KING);
		Card seventh = stockTop(KING)[0];
		tapStock();
		select(held);
		select(seventh);
		tapMeldArea();

		runUntil("the end of the round", 5, () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(7, meldOf(KING).meld.numCards);
		assertEquals(0, hand(0).getNumCards());
		assertTrue((int) field("playerGoneOut") > 0);
		assertTrue(field("isLastTurn"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotEquals("0", ((TextView) dialog.findViewById(R.id.dialog_end_round_player_going_out)).getText().toString());
	}

	@Test
	public void blackThreesMeldOnlyWhenGoingOutAndOnlyWithThrees() {
		startFirstTurn(null, "go_out_cond", "none");
		Card[] held = giveHand(THREE, THREE, THREE, ACE, ACE, ACE);
		Card five = stockTop(FIVE)[0];
		tapStock();

		select(held[0], held[1], held[2]);
		tapMeldArea();
		assertEquals(getString(R.string.hint_cant_meld_black_threes), ShadowToast.getTextOfLatestToast());
		select(held);
		tapMeldArea();
		assertNotNull(meldOf(ACE));

		select(held[0], held[1], five);
		tapMeldArea();
		assertEquals(getString(R.string.hint_black_three_meld), ShadowToast.getTextOfLatestToast());
		select(five, held[2]);
		tapMeldArea();
		assertEquals(3, meldOf(THREE).meld.numCards);

		// No canasta is asked for: the last card discarded goes out.
		select(five);
		tapPile();
		runUntil("the end of the round", 5, () -> ShadowDialog.getLatestDialog() != null);
		assertSame(five, discardPile().meld.cards.last());
		assertTrue((int) field("playerGoneOut") > 0);
	}

	// ---- set-up and a player's input ----

	/**
	 * Starts a game of two with easy AI where the human plays first; beforeTurn runs after the deal,
	 * before the first turn is set up (so the pile and the melds count for the turn's rules).
	 */
	private void startFirstTurn(Runnable beforeTurn, Object... rules) {
		Object[] all = Arrays.copyOf(rules, rules.length + 6);
		System.arraycopy(new Object[] {"num_players", "2", "difficult", "easy", "show_startup_tips", false}, 0,
				all, rules.length, 6);
		settings(all);
		start();
		// Two players clockwise: seat 2 hands the first turn to the human.
		setField("firstPlayer", 2);
		runUntil("the deal", 60, () -> (int) field("roundNum") > 0 && !(boolean) field("isDealing")
				&& discardPile().meld.numCards > 0);
		if (beforeTurn != null) {
			beforeTurn.run();
		}
		waitForHumanTurn();
		cardW = field("cardWidth");
		cardH = field("cardHeight");
	}

	/** The AI seats think no more, so the table stays as the human's turn left it. */
	private void holdTheAi() {
		AIManager.process = () -> { };
	}

	private static boolean isRedThree(Card card) {
		return card.rank == THREE && (card.suit == 2 || card.suit == 4);
	}

	private static Predicate<Card> is(int code) {
		return code == RED_THREE ? HumanTurnTest::isRedThree : c -> c.rank == code && !isRedThree(c);
	}

	/** Takes a card out of the stock, the other hand (which gets a stock card instead) or a red-three meld. */
	private Card take(Predicate<Card> wanted) {
		Card card = find(stock(), wanted);
		if (card != null) {
			stock().remove(card);
			return card;
		}
		card = find(hand(2).getCards(), wanted);
		if (card != null) {
			hand(2).remove(card);
			hand(2).add(take(wanted.negate().and(c -> !isRedThree(c))));
			return card;
		}
		for (String side : new String[] {"playerRedThrees", "rivalRedThrees"}) {
			MeldSprite threes = field(side);
			card = threes == null ? null : find(threes.meld.cards, wanted);
			if (card != null) {
				threes.meld.remove(card);
				return card;
			}
		}
		throw new AssertionError("no card left of the kind");
	}

	private static Card find(Deck deck, Predicate<Card> wanted) {
		for (int i = 0; i < deck.numCards; i++) {
			if (wanted.test(deck.get(i))) {
				return deck.get(i);
			}
		}
		return null;
	}

	private Card[] take(int... codes) {
		Card[] cards = new Card[codes.length];
		for (int i = 0; i < codes.length; i++) {
			cards[i] = take(is(codes[i]));
		}
		return cards;
	}

	/** The human's hand becomes these cards; the dealt ones go under the stock. */
	private Card[] giveHand(int... codes) {
		stock().join(hand(0).getCards());
		hand(0).reset();
		Card[] cards = take(codes);
		for (Card card : cards) {
			hand(0).add(card);
		}
		hand(0).update();
		return cards;
	}

	/** These cards go on the stock, the first on top. */
	private Card[] stockTop(int... codes) {
		Card[] cards = take(codes);
		for (int i = cards.length - 1; i >= 0; i--) {
			stock().addTop(cards[i]);
		}
		return cards;
	}

	/** The discard pile becomes these cards, the last on top; its cards go under the stock. */
	private Card[] setPile(int... codes) {
		stock().join(discardPile().meld.removeAll());
		Card[] cards = take(codes);
		for (Card card : cards) {
			discardPile().add(card);
		}
		discardPile().update();
		return cards;
	}

	/** A meld the human's side already has on the table. */
	private MeldSprite arrangeMeld(int... codes) {
		Deck cards = new Deck();
		for (Card card : take(codes)) {
			cards.addBottom(card);
		}
		MeldSprite meld = playerMelds().createNewMeld(cards);
		((MeldSprite[]) field("playerMeldsByRank"))[meld.meld.mainRank - 6] = meld;
		setField("playerHasMelds", true);
		playerMelds().update();
		return meld;
	}

	private MeldsOnTable playerMelds() {
		return field("playerMelds");
	}

	private MeldSprite meldOf(int rank) {
		for (MeldSprite meld : playerMelds().melds) {
			if (meld.meld.mainRank == rank && !isRedThree(meld.meld.cards.first())) {
				return meld;
			}
		}
		return null;
	}

	private static List<Card> cardsOf(Deck deck) {
		Card[] cards = new Card[deck.numCards];
		for (int i = 0; i < cards.length; i++) {
			cards[i] = deck.get(i);
		}
		return Arrays.asList(cards);
	}

	private String getString(int id) {
		return game.getString(id);
	}

	private void tapStock() {
		tap(Canasta.STOCK_X + cardW / 2, Canasta.STOCK_Y + cardH / 2);
		idle(300);
	}

	private void tapPile() {
		tap(Canasta.DISCARD_X + cardW / 2, Canasta.DISCARD_Y + cardH / 2);
		idle(300);
	}

	/** A tap on the free right end of the human side's meld area. */
	private void tapMeldArea() {
		tap(Canasta.PLAYER_MELDS_AREA_X + Canasta.PLAYER_MELDS_AREA_WIDTH - 10,
				Canasta.PLAYER_MELDS_AREA_Y + Canasta.PLAYER_MELDS_AREA_HEIGHT - 10);
		idle(300);
	}

	private void tapMeld(MeldSprite meld) {
		tap(meld.touchArea.getX() + meld.touchArea.getWidth() / 2, meld.touchArea.getY() + meld.touchArea.getHeight() / 2);
		idle(300);
	}

	/** Expands the hand, taps each card (which toggles its selection) and compresses the hand by its key. */
	private void select(Card... cards) {
		HandReleaseMultipleExpand hand = (HandReleaseMultipleExpand) hand(0);
		if (!hand.isExpanded) {
			Card first = hand.getCards().get(0);
			tap(first.toX + 3, first.toY + 3);
		}
		assertTrue("the hand expanded", hand.isExpanded);
		// Near its top left corner: cards further on in the hand lie over its right part.
		for (Card card : cards) {
			tap(card.toX + 2, card.toY + 5);
		}
		Sprite compress = field("keyDown");
		tap(compress.getX() + 3, compress.getY() + 3);
		assertFalse("the hand compressed", hand.isExpanded);
	}

	/** Whether the options menu, as it opens, offers undo. */
	private boolean undoEnabled() {
		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.menu_undo).isEnabled();
	}

	private void undo() {
		shadowOf(game).clickMenuItem(R.id.menu_undo);
		idle(300);
	}
}
