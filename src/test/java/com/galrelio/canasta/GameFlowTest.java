/*
 * Robolectric tests that play Canasta through taps, menu clicks and Back, with the table built
 * card by card. A test fixes the rules with settings and the first seat with setField. It can then
 * move every card into pool with clearTable, build melds with meld and deal the rest with layOut,
 * and set earlier rounds with setScores. It then taps the stock, pile, hand or meld area at screen
 * positions and waits with runUntil or waitForDialog. Results are read from the dialogs' views,
 * the stored statistics, the saved game, toasts, the log and the game's private fields. meld and
 * cards only work between clearTable and layOut, because layOut empties pool.
 */
package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galrelio.canasta.ai.AIManager;
import com.galrelio.library.gamestats.GameStatsActivity;
import com.galrelio.library.gamestats.GameStatsData;
import com.galrelio.library.gamestats.GameStatsManager;
import com.galrelio.library.gamestats.StatsGroup;
import com.galrelio.library.gamestats.StatsTab;
import com.galrelio.library.gamestats.StatsValue;
import com.gazeus.smartads.adremote.data.Types;
import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.AnimationSpeed;
import com.riva.library.cards.hands.HandReleaseMultipleExpand;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;
import com.riva.library.cards.savegame.SaveGameManager;

import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The end of a round and of a game, save and resume, the menu and Back, and the interface settings,
 * each from a player's input; then the scoring of a round.
 */
public class GameFlowTest extends GameTestBase {

	/**
	 * The application context, used for strings, view ids, stored statistics and the saved game.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/** The cards not laid out yet while the table is arranged. */
	private Deck pool;

	// ---- Jobs ----

	@Test
	public void endOfRoundIsScoredRecordedShownAndContinueDealsTheNextRound() {
		startTwoPlayersHumanFirst();
		// Cleared first, so the check below sees only the banner type set by this round's end.
		BannerActivity.bannerType = null;
		goOutWithMeldsOnBothSides();

		Dialog round = waitForDialog(R.id.dialog_end_round_player_round);
		assertEquals(app.getString(R.string.dialog_end_round_title) + " 1", shadowOf(round).getTitle());
		// going out, clean canastas, dirty canastas, melded, hands, red threes, round, game
		assertEquals(Arrays.asList("100", "500", "0", "150", "0", "100", "850", "850"), figures(round, "player"));
		// Each total is the sum of the six parts before it: 100 + 500 + 0 + 150 + 0 + 100 = 850
		// for the human and 0 + 0 + 300 + 110 − 15 + 100 = 495 for the rivals. Round and game
		// match because this is round 1.
		assertEquals(Arrays.asList("0", "0", "300", "110", "-15", "100", "495", "495"), figures(round, "rival"));
		// The hand statistics are stored as soon as the round ends, before Continue; 1 of 1 hands
		// gives 100%.
		assertEquals(Arrays.asList("Hands played=1", "Hands won=1 (100%)", "Hands lost=0 (0%)",
				"Highest hand score=850", "Average hand score=850", "You went out=1 (100%)",
				"Rivals went out=0 (0%)"), stats("Hands 2P", "Easy"));
		// The round's end starts the full-screen ad activity by itself, with no tap.
		Intent ad = shadowOf(game).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND, BannerActivity.bannerType);

		// The negative button is Continue. The wait needs round 2 fully dealt, not merely started.
		round.findViewById(R.id.dialog_end_round_negative_button).performClick();
		runUntil("the next round", 60, () -> (int) field("roundNum") == 2 && (boolean) field("hasGameStarted")
				&& !(boolean) field("isDealing"));
		assertEquals(2, (int) field("firstPlayer"));
		// A fresh deal gives the human 11 cards, and each per-round list holds only the finished
		// round.
		assertEquals(11, hand(0).getNumCards());
		assertEquals(Arrays.asList(850), field("pointsPlayerPerRound"));
		assertEquals(Arrays.asList(495), field("pointsRivalPerRound"));
	}

	@Test
	public void endOfGameShowsTheWinWithEveryRoundAndNewGameStartsOver() {
		startTwoPlayersHumanFirst();
		// Two earlier rounds plus this one: 2500 + 2000 + 850 = 5350 against 1000 + 1200 + 495 =
		// 2695.
		Dialog end = endTheGame(new int[] {2500, 2000}, new int[] {1000, 1200});
		assertEquals(app.getString(R.string.dialog_end_game_win), text(end, R.id.dialog_end_game_desc));
		assertEquals("5350", text(end, R.id.dialog_end_game_player_points));
		assertEquals("2695", text(end, R.id.dialog_end_game_rival_points));
		// A header row, then one row per round in order.
		assertEquals(Arrays.asList("Round You Rivals", "1 2500 1000", "2 2000 1200", "3 850 495"), rows(end));
		// Positions follow the group's stored order: won at 1 and lost at 2.
		assertEquals("Games won=1 (100%)", stats("Games 2P", "Easy").get(1));

		// Here the negative button is New game: round 1 is dealt again and the totals and the
		// round lists start from zero.
		end.findViewById(R.id.dialog_end_game_negative_button).performClick();
		runUntil("the new game", 60, () -> (int) field("roundNum") == 1 && (boolean) field("hasGameStarted")
				&& !(boolean) field("isDealing"));
		assertEquals(0, (int) field("pointsPlayerGame"));
		assertEquals(0, (int) field("pointsRivalGame"));
		assertEquals(Collections.emptyList(), field("pointsPlayerPerRound"));
		assertEquals(11, hand(0).getNumCards());
		// The saved game is already the new one, at round 1.
		assertEquals(1, ((SavedGame) SaveGameManager.getSavedGame(app)).roundNum);
	}

	@Test
	public void theNextMatchReportsOnlyItsOwnDuration() {
		startTwoPlayersHumanFirst();
		// 4500 + 850 ends the first game at once; its New game button starts the match whose time
		// is measured.
		endTheGame(new int[] {4500}, new int[] {1000}).findViewById(R.id.dialog_end_game_negative_button).performClick();
		// Taken after the first match has ended, so the time since then bounds the second match's
		// length from above.
		long start = SystemClock.elapsedRealtime();

		runUntil("the new game", 60, () -> (int) field("roundNum") == 1 && (boolean) field("hasGameStarted"));
		waitForHumanTurn();
		endTheGame(new int[] {4500}, new int[] {1000});
		// The last line under this tag is the second match's end event, as written by
		// GameEvent.toString with outcome and duration.
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("ANTracker");
		String end = events.get(events.size() - 1).msg;
		assertTrue(end, end.contains("outcome=victory"));
		// The regex keeps only the digits after duration=. A duration that still held the first
		// match's time would exceed the time since start.
		assertTrue(end, Long.parseLong(end.replaceAll(".*duration=(\\d+).*", "$1")) <= SystemClock.elapsedRealtime() - start);
	}

	@Test
	public void endOfGameShowsTheLossAndExitClearsTheSavedGameAndCloses() {
		startTwoPlayersHumanFirst();
		// 2000 + 850 = 2850 against 4600 + 495 = 5095.
		Dialog end = endTheGame(new int[] {2000}, new int[] {4600});
		assertEquals(app.getString(R.string.dialog_end_game_lose), text(end, R.id.dialog_end_game_desc));
		assertEquals("2850", text(end, R.id.dialog_end_game_player_points));
		assertEquals("5095", text(end, R.id.dialog_end_game_rival_points));
		assertEquals(Arrays.asList("Round You Rivals", "1 2000 4600", "2 850 495"), rows(end));
		assertEquals("Games lost=1 (100%)", stats("Games 2P", "Easy").get(2));
		// The saved game stays while the end dialog shows and no button has been chosen.
		assertNotNull(SaveGameManager.getSavedGame(app));

		// The positive button is Exit: it removes the saved game and finishes the activity.
		end.findViewById(R.id.dialog_end_game_positive_button).performClick();
		assertNull(SaveGameManager.getSavedGame(app));
		assertTrue(game.isFinishing());
	}

	@Test
	public void aRoundThatNobodyGoesOutScoresNoGoingOutAfterARoundThatDid() {
		startTwoPlayersHumanFirst();
		goOutWithMeldsOnBothSides();
		Dialog first = waitForDialog(R.id.dialog_end_round_player_round);
		// Continue to round 2, whose deal is then replaced.
		first.findViewById(R.id.dialog_end_round_negative_button).performClick();
		runUntil("the next round", 60, () -> (int) field("roundNum") == 2);
		waitForHumanTurn();
		clearTable();
		// Only 3C goes on the stock and every other card under the pile, so the human's draw
		// empties the stock and the round ends with nobody out.
		layOut("", "3C", true, "AO,4P,_", "", "KP,KE,2O", "");
		tapStock();

		// Round 1's dialog would match the same view id, so this waits for a different dialog
		// first.
		runUntil("the end of round 2", 30, () -> ShadowDialog.getLatestDialog() != first);
		Dialog round = waitForDialog(R.id.dialog_end_round_player_round);
		// Going out scores 0 this time, not the 100 of round 1, and the statistic counts 1 of 2
		// hands, 50%.
		assertEquals("0", figures(round, "player").get(0));
		assertEquals("You went out=1 (50%)", stats("Hands 2P", "Easy").get(5));
	}

	@Test
	public void whenBothSidesPassTheTargetTheHigherTotalWins() {
		startTwoPlayersHumanFirst();
		// Both totals pass the target, 4300 + 850 = 5150 against 4750 + 495 = 5245, and the
		// rivals' higher total wins.
		Dialog end = endTheGame(new int[] {4300}, new int[] {4750});
		assertEquals(app.getString(R.string.dialog_end_game_lose), text(end, R.id.dialog_end_game_desc));
		assertEquals(Arrays.asList("Games won=0 (0%)", "Games lost=1 (100%)"), stats("Games 2P", "Easy").subList(1, 3));
	}

	@Test
	public void aGameClosedAfterADrawIsRestoredWithItsRulesAndPlaysOn() {
		settings("num_players", "2", "difficult", "normal", "total_points", "7000", "go_out_cond", "two",
				"draw_two", true, "initial_frozen", false, "add_top_completed_canasta", false,
				"show_startup_tips", false);
		start();
		// Seat 2 hands the first turn to the human, as in startTwoPlayersHumanFirst.
		setField("firstPlayer", 2);
		waitForHumanTurn();
		clearTable();
		meld("player", "KO,KP,KE");
		meld("player", "3O");
		meld("rival", "8O,8P,_");
		// The stock is topped by 10C and JP for the two-card draw, and every card not named here
		// goes under the pile.
		layOut("9P,4E", "10C,JP", false, "AO,AP,5P,6E,7C", "", "4P,9E,QC", "");
		setScores(new int[] {300}, new int[] {-50});
		// Only the human's seat counts as having melded.
		setField("hasMelded", new boolean[] {true, false, false, false});
		// With draw_two on, the draw takes two cards: 5 in hand become 7.
		tapStock();
		assertEquals(7, hand(0).getNumCards());
		// A text snapshot of the whole table, compared after the restart.
		String table = table();

		// Every rule and the difficulty change before the restart; the restored game must keep the
		// saved ones and ignore these.
		settings("num_players", "4", "difficult", "hard", "total_points", "5000", "go_out_cond", "one",
				"draw_two", false, "initial_frozen", true, "add_top_completed_canasta", true);
		restartApp();
		runUntil("the restored game", 30, () -> (boolean) field("hasGameStarted"));
		// Waits out one card move at the slow speed, CARD_MOVE[2], plus 500 ms, so the restored
		// cards are in place.
		idle((long) (AnimationSpeed.CARD_MOVE[2] * 1000) + 500);

		assertEquals(table, table());
		// Every value is the one saved before the restart. Turn 0, round 2 after one earlier
		// round, no forced take, 2 players, target 7000, and 2 and 2 from go_out_cond two and
		// draw_two. Then false and false from the first settings, and the earlier scores 300 and
		// −50. None of it comes from the settings changed above.
		assertEquals("0 2 false 2 7000 2 2 false false 300 -50", fields("turn", "roundNum", "mustBuy",
				"prefNumPlayers", "prefTotalPoints", "prefMinCanastraToGoOut", "prefDrawNumFromStock",
				"prefIsDiscardInitalFrozen", "prefCanAddTopCardToCompleteCanasta", "pointsPlayerGame", "pointsRivalGame"));
		// The AI level is restored as normal, not the hard one set later.
		assertEquals(AIManager.TYPE_NORMAL, AIManager.type);

		// Discarding 6E ends the human's turn: 7 cards become 6.
		select("6E");
		tapPile();
		assertEquals(6, hand(0).getNumCards());
		// The AI plays its turn and the turn comes back to the human within the same round.
		waitForHumanTurn();
		assertEquals(2, (int) field("roundNum"));
		// No card is lost or doubled across the save, the restore and the AI's turn.
		assertEquals(108, cardsOnTable());
		// Saved again at the start of this turn.
		SavedGame saved = (SavedGame) SaveGameManager.getSavedGame(app);
		assertEquals(0, saved.turn);
		assertTrue(saved.mustBuy);
		// The saved hand and pile are text forms of the decks, compared with the live ones.
		assertEquals(hand(0).getCards().toString(), saved.playersCards[0]);
		assertEquals(discardPile().meld.cards.toString(), saved.discardPile);
	}

	@Test
	public void aGameClosedWhenThePileMustBeTakenIsRestoredWithThePileOpenToTake() {
		startTwoPlayersHumanFirst();
		clearTable();
		meld("player", "KO,KP,KE");
		layOut("KC", "", false, "5P,6E", "", "4P,9E", "");
		// The stock's cards move into seat 2's hand before the stock is emptied, so no card leaves
		// the table.
		hand(2).add(stock().clone());
		stock().reset();
		// Saved as at the start of the human's turn: the stock is empty and the pile's king fits.
		ReflectionHelpers.callInstanceMethod(game, "saveGame");

		restartApp();
		runUntil("the restored game", 30, () -> (boolean) field("hasGameStarted"));
		idle((long) (AnimationSpeed.CARD_MOVE[2] * 1000) + 500);
		// On restore the human is told to take the pile instead of drawing.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You MUST pick the discard pile"));

		tapPile();
		// After the tap the game's discardPileTop is the pile's last card, so the restored pile
		// can be taken.
		assertSame(discardPile().meld.cards.last(), field("discardPileTop"));
	}

	@Test
	public void aGameClosedAtTheEndOfARoundShowsItAgainWithoutCountingTwice() {
		startTwoPlayersHumanFirst();
		goOutWithMeldsOnBothSides();
		Dialog round = waitForDialog(R.id.dialog_end_round_player_round);
		// The round's figures are read before the restart, to compare with the dialog shown again.
		List<String> player = figures(round, "player");
		List<String> rival = figures(round, "rival");

		restartApp();
		// The dialog of the closed activity does not count; this waits for a new one.
		runUntil("the round's dialog again", 30, () -> ShadowDialog.getLatestDialog() != round);

		Dialog again = waitForDialog(R.id.dialog_end_round_player_round);
		assertEquals(player, figures(again, "player"));
		assertEquals(rival, figures(again, "rival"));
		// 850 appears once in the total and once in the round list, and one hand is counted, so
		// showing the restored end of round added nothing a second time.
		assertEquals(850, (int) field("pointsPlayerGame"));
		assertEquals(Arrays.asList(850), field("pointsPlayerPerRound"));
		assertEquals(Arrays.asList(495), field("pointsRivalPerRound"));
		assertEquals("Hands played=1", stats("Hands 2P", "Easy").get(0));
	}

	@Test
	public void rulesSetFromTheMainMenuApplyToItsNewGameWhoseHandShowsInItsStats() {
		settings("show_startup_tips", false);
		// The menu's buttons call its handlers from the layout. Each started intent is read back
		// and built into the next activity here, as Robolectric does not launch it.
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.main_menu_rules).performClick();
		PreferenceRules rules = Robolectric.buildActivity(PreferenceRules.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		((ListPreference) rules.findPreference("num_players")).setValue("2");
		((ListPreference) rules.findPreference("difficult")).setValue("easy");
		menu.findViewById(R.id.main_menu_play).performClick();
		controller = Robolectric.buildActivity(Canasta.class, shadowOf(menu).getNextStartedActivity()).setup();
		game = controller.get();
		// Seat 2 hands the first turn to the human.
		setField("firstPlayer", 2);
		waitForHumanTurn();
		assertEquals(2, (int) field("prefNumPlayers"));
		// The new game took both rules: two players and the easy AI.
		assertEquals(AIManager.TYPE_EASY, AIManager.type);

		goOutWithMeldsOnBothSides();
		waitForDialog(R.id.dialog_end_round_player_round);
		// The stats are read while the round's dialog still shows; the hand is already stored
		// under tab Hands 2P, group Easy.
		menu.findViewById(R.id.main_menu_stats).performClick();
		GameStatsActivity screen = Robolectric.buildActivity(GameStatsActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		// getValue takes the group, then the value's name, then the tab.
		assertEquals(1f, screen.stats.getValue("Easy", "Hands played", "Hands 2P").getValue(), 0);
	}

	@Test
	public void menuShowsTheScoreOpensSettingsAndHelpAndTellsTimeAndBattery() {
		startTwoPlayersHumanFirst();
		// Two rounds: 120 − 30 = 90 and 200 + 50 = 250.
		setScores(new int[] {120, -30}, new int[] {200, 50});

		shadowOf(game).clickMenuItem(R.id.menu_score);
		// The score view reuses the end-of-game table layout, with the score string as its
		// description.
		Dialog score = waitForDialog(R.id.dialog_end_table);
		assertEquals(app.getString(R.string.dialog_score), text(score, R.id.dialog_end_game_desc));
		assertEquals("90", text(score, R.id.dialog_end_game_player_points));
		assertEquals("250", text(score, R.id.dialog_end_game_rival_points));
		assertEquals(Arrays.asList("Round You Rivals", "1 120 200", "2 -30 50"), rows(score));
		// Its negative button only closes the view; the game goes on.
		score.findViewById(R.id.dialog_end_game_negative_button).performClick();
		assertFalse(game.isFinishing());

		shadowOf(game).clickMenuItem(R.id.menu_interface);
		assertEquals(PreferenceInterface.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		shadowOf(game).clickMenuItem(R.id.menu_help);
		assertEquals(HelpScreen.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// A battery broadcast with level 77, which the info toast reports together with the time.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 77));
		idle(100);
		shadowOf(game).clickMenuItem(R.id.menu_info);
		// Any non-blank time text, three spaces, then the battery percentage.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
				.matches("Time: \\S.*   Battery: 77%"));
	}

	@Test
	public void backCompressesTheHandThenAsksToExit() {
		startTwoPlayersHumanFirst();
		// After the draw, a tap on the hand expands it.
		tapStock();
		HandReleaseMultipleExpand hand = (HandReleaseMultipleExpand) hand(0);
		tapHand();
		assertTrue(hand.isExpanded);

		// The first Back only compresses the hand, with no dialog.
		pressBack();
		assertFalse(hand.isExpanded);
		assertNull(ShadowDialog.getLatestDialog());

		pressBack();
		Dialog exit = waitForDialog(R.id.dialog_exit_message);
		assertEquals(app.getString(R.string.dialog_exit_text), text(exit, R.id.dialog_exit_message));
		// The negative button keeps the game running.
		exit.findViewById(R.id.dialog_exit_negative_button).performClick();
		assertFalse(game.isFinishing());

		pressBack();
		Dialog again = waitForDialog(R.id.dialog_exit_message);
		// Each Back builds a new exit dialog.
		assertNotSame(exit, again);
		// Counted from the log before Exit; leaving asks once for the end-match ad.
		int ads = endMatchAdsAsked();
		again.findViewById(R.id.dialog_exit_positive_button).performClick();
		assertEquals(ads + 1, endMatchAdsAsked());
		assertTrue(game.isFinishing());
	}

	@Test
	public void interfaceSettingsApplyWhenTheGameResumes() {
		startTwoPlayersHumanFirst();
		tapStock();
		// The interface screen opens, and the settings change while the game is paused, so they
		// apply on resume.
		shadowOf(game).clickMenuItem(R.id.menu_interface);
		controller.pause();
		settings("speed", "slow", "show_hints", false, "show_startup_tips", true, "show_meld_area", false,
				"show_melded_points", false, "meld_type", true, "deck_1", "b2", "deck_2", "r3", "bkg", "bkg2");
		controller.resume();
		idle(100);

		// Slow speed is CARD_MOVE[2], used for card moves and for the AI timer alike.
		assertEquals(AnimationSpeed.CARD_MOVE[2], AnimationSpeed.cardMove, 0);
		assertEquals(AnimationSpeed.CARD_MOVE[2], ((TimerHandler) field("AITimer")).getTimerSeconds(), 0);
		assertTrue(field("prefShowStartupTip"));
		// Both sides' meld-area frames and melded-points texts are hidden.
		assertFalse(((MeldsOnTable) field("playerMelds")).frame.getChild(0).isVisible());
		assertFalse(((MeldsOnTable) field("rivalMelds")).frame.getChild(0).isVisible());
		assertFalse(((ChangeableText) field("playerMeldPointsText")).isVisible());
		assertFalse(((ChangeableText) field("rivalMeldPointsText")).isVisible());
		// The layout type and the texture positions checked here follow meld_type, deck_1, deck_2
		// and bkg.
		assertEquals(2, MeldsOnTable.TYPE);
		assertEquals(255, ((TextureRegion) field("cardBackTexture")).getTexturePositionX());
		assertEquals(340, ((TextureRegion) field("cardBackTexture2")).getTexturePositionX());
		assertSame(field("bkgTexture2"), ((Scene) field("mScene")).getBackground());
		// Hints off: a discard tap with no card selected gives no hint.
		tapPile();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	// ---- Scoring of a round ----

	@Test
	public void scoringFourPlayersConcealedGoingOutDoubledRedThreesAndEveryHand() {
		settings("num_players", "4", "difficult", "easy", "show_startup_tips", false);
		start();
		// The first turn goes one seat on from firstPlayer: from 3 to the human at 0.
		setField("firstPlayer", 3);
		waitForHumanTurn();
		clearTable();
		meld("player", "3O,3O,3C,3C");
		meld("rival", "8O,8P,8E");
		layOut("9P", "QC", false, "QO,QO,QP,QP,QE,QE,QC,7P", "6O", "5O,JO", "AO,_");
		// No seat has melded yet, so the human melds and goes out in the same turn.
		setField("hasMelded", new boolean[4]);
		tapStock();
		// Two QC are needed, the one in hand and the one drawn; find skips the copy already
		// selected.
		select("QO,QO,QP,QP,QE,QE,QC,QC");
		tapMeldArea();
		select("7P");
		tapPile();

		Dialog round = waitForDialog(R.id.dialog_end_round_player_round);
		// 1565 = 200 + 500 + 0 + 80 − 15 + 800, and −45 = 30 − 75.
		assertEquals(Arrays.asList("200", "500", "0", "80", "-15", "800", "1565", "1565"), figures(round, "player"));
		assertEquals(Arrays.asList("0", "0", "0", "30", "-75", "0", "-45", "-45"), figures(round, "rival"));
	}

	@Test
	public void scoringStockRunDryNobodyOutDirtyCanastaAndRedThreesWithoutMelds() {
		startTwoPlayersHumanFirst();
		clearTable();
		meld("player", "5O,5O,5P,5P,5E,5E,_");
		meld("player", "9O,9P,9E");
		meld("rival", "3O,3C");
		// 3C is the stock's only card, so the human's draw runs the stock dry.
		layOut("", "3C", true, "AO,4P,_", "", "KP,KE,2O", "");
		tapStock();

		Dialog round = waitForDialog(R.id.dialog_end_round_player_round);
		// 435 = 300 + 110 − 75 + 100. The rivals melded only red threes, which count −200 here, so
		// −40 − 200 = −240.
		assertEquals(Arrays.asList("0", "0", "300", "110", "-75", "100", "435", "435"), figures(round, "player"));
		assertEquals(Arrays.asList("0", "0", "0", "0", "-40", "-200", "-240", "-240"), figures(round, "rival"));
	}

	// ---- Set-up ----

	private void startTwoPlayersHumanFirst() {
		settings("num_players", "2", "difficult", "easy", "show_startup_tips", false);
		start();
		// Two players clockwise: seat 2 hands the first turn to the human.
		setField("firstPlayer", 2);
		waitForHumanTurn();
	}

	/**
	 * Closes the game as Android does and starts the app again. A new process knows nothing of an
	 * earlier AI turn (AIManager's static state).
	 */
	private void restartApp() {
		controller.pause().stop().destroy();
		AIManager.hasProcessed = false;
		start();
	}

	/**
	 * Both sides have a canasta and a red three; the human draws the fourth ace, melds the aces and
	 * goes out by discarding the five.
	 */
	private void goOutWithMeldsOnBothSides() {
		clearTable();
		meld("player", "KO,KO,KP,KP,KE,KE,KC");
		meld("player", "3O");
		meld("rival", "8O,8O,8P,8P,8E,8E,_");
		meld("rival", "3C");
		layOut("9P", "AC", false, "AO,AP,AE,5P", "", "4P,9E", "");
		// One seat per side counts as melded, seats 0 and 2 in two-player seating.
		setField("hasMelded", new boolean[] {true, false, true, false});
		// The draw takes AC, the only card named for the stock top.
		tapStock();
		select("AO,AP,AE,AC");
		tapMeldArea();
		select("5P");
		tapPile();
	}

	/**
	 * With these scores of earlier rounds the human goes out; Continue after the round shows the end
	 * of the game.
	 */
	private Dialog endTheGame(int[] player, int[] rival) {
		setScores(player, rival);
		goOutWithMeldsOnBothSides();
		// Continue on the round's dialog; the game's end then shows in the end-table dialog.
		waitForDialog(R.id.dialog_end_round_player_round).findViewById(R.id.dialog_end_round_negative_button)
				.performClick();
		return waitForDialog(R.id.dialog_end_table);
	}

	/** Scores of earlier rounds of this game. */
	private void setScores(int[] player, int[] rival) {
		int playerGame = 0, rivalGame = 0;
		for (int i = 0; i < player.length; i++) {
			((List<Integer>) field("pointsPlayerPerRound")).add(player[i]);
			((List<Integer>) field("pointsRivalPerRound")).add(rival[i]);
			playerGame += player[i];
			rivalGame += rival[i];
		}
		setField("pointsPlayerGame", playerGame);
		setField("pointsRivalGame", rivalGame);
		// The current round follows the given ones: two earlier rounds make it round 3.
		setField("roundNum", player.length + 1);
	}

	/** Empties hands, pile, stock and both sides' melds; their cards wait in the pool. */
	private void clearTable() {
		// Every card of the deck; meld and layOut take theirs from here by code.
		pool = ((Deck) field("deckOriginal")).clone();
		stock().reset();
		discardPile().meld.reset();
		// All four seats are emptied, even with two players.
		for (int i = 0; i < 4; i++) {
			hand(i).reset();
		}
		for (String side : new String[] {"player", "rival"}) {
			((MeldsOnTable) field(side + "Melds")).reset();
			setField(side + "MeldsByRank", new MeldSprite[13]);
			// The red-threes meld and the rank slots are cleared, so meld can fill them again.
			setField(side + "RedThrees", null);
			setField(side + "HasMelds", false);
		}
	}

	/** A meld of these cards (codes such as "KO,10E,_") for the side, "player" or "rival". */
	private void meld(String side, String codes) {
		// The cards are taken out of pool, so melds must be built before layOut.
		Deck cards = cards(codes);
		MeldsOnTable melds = field(side + "Melds");
		MeldSprite meld = melds.createNewMeld(cards);
		Card first = cards.first();
		// A first card of rank 7 and suit 2 or 4 makes this the side's red-threes meld. Any other
		// meld goes into slot mainRank − 6 and marks the side as having melds.
		if (first.rank == 7 && (first.suit == 2 || first.suit == 4)) {
			setField(side + "RedThrees", meld);
		} else {
			((MeldSprite[]) field(side + "MeldsByRank"))[meld.meld.mainRank - 6] = meld;
			setField(side + "HasMelds", true);
		}
		melds.update();
	}

	/**
	 * The pile (its top last), the stock (these cards on top) and the hands of seats 0 to 3; the other
	 * cards go to the bottom of the stock, or under the pile.
	 */
	private void layOut(String pile, String stockTop, boolean restUnderPile, String... hands) {
		// hands needs four entries, seats 0 to 3, with an empty string for an empty seat.
		for (int seat = 0; seat < 4; seat++) {
			hand(seat).add(cards(hands[seat]));
			hand(seat).update();
		}
		Deck top = cards(stockTop);
		Deck onPile = cards(pile);
		// The rest of pool goes under the pile before the pile's own cards, so the named cards
		// stay on top; otherwise the rest goes under the named stock cards.
		if (restUnderPile) {
			discardPile().meld.add(pool);
		} else {
			top.join(pool);
		}
		discardPile().meld.add(onPile);
		// The stock was reset in clearTable, so it now holds the named top and, when not under the
		// pile, the rest.
		stock().join(top);
		discardPile().update();
		// pool is used up: cards fails until the next clearTable.
		pool = null;
	}

	private Deck cards(String codes) {
		Deck deck = new Deck();
		// An empty string gives an empty deck. A repeated code such as KO,KO takes a second copy,
		// because each taken card leaves pool.
		for (String code : codes.split(",")) {
			if (code.isEmpty()) {
				continue;
			}
			Card card = find(pool, code, null);
			// Fails when pool holds no copy of the code any more.
			assertNotNull("card left for " + code, card);
			pool.remove(card);
			deck.addBottom(card);
		}
		return deck;
	}

	private static Card find(Deck deck, String code, Deck skip) {
		for (int i = 0; i < deck.numCards; i++) {
			Card card = deck.get(i);
			// skip lets a repeated code pick a copy that is not yet selected.
			if (card.toString().equals(code) && (skip == null || skip.indexOf(card) < 0)) {
				return card;
			}
		}
		return null;
	}

	// ---- A player's input ----

	private float cardW() {
		return field("cardWidth");
	}

	private float cardH() {
		return field("cardHeight");
	}

	private void tapStock() {
		// Taps the middle of the stock card and lets 500 ms pass for the card to move.
		tap(Canasta.STOCK_X + cardW() / 2, Canasta.STOCK_Y + cardH() / 2);
		idle(500);
	}

	private void tapPile() {
		tap(Canasta.DISCARD_X + cardW() / 2, Canasta.DISCARD_Y + cardH() / 2);
		idle(500);
	}

	/** A tap on the free right end of the human side's meld area. */
	private void tapMeldArea() {
		// Half the right margin in from the area's right edge, and 5 past its top y.
		tap(Canasta.PLAYER_MELDS_AREA_X + Canasta.PLAYER_MELDS_AREA_WIDTH - Canasta.PLAYER_MELDS_AREA_MARGIN_X / 2,
				Canasta.PLAYER_MELDS_AREA_Y + 5);
		idle(500);
	}

	/** A tap on the (compressed) hand, on its first card. */
	private void tapHand() {
		Card card = hand(0).getCards().get(0);
		// A quarter of a card's height below the first card's top.
		tap(card.toX + cardW() / 2, card.toY + cardH() / 4);
	}

	/** Expands the hand and taps each of these cards of it, on the part that the next cards leave free. */
	private void select(String codes) {
		if (!((HandReleaseMultipleExpand) hand(0)).isExpanded) {
			tapHand();
		}
		Deck cards = hand(0).getCards();
		for (String code : codes.split(",")) {
			Card card = find(cards, code, hand(0).getSelectedCards());
			assertNotNull("in the hand: " + code, card);
			// The tap goes midway between the card's left edge and the nearest later card that
			// overlaps it on the same row. With a card at x 100, width 60, and the next at 130,
			// the tap lands at 115.
			float right = card.toX + cardW();
			for (int i = cards.indexOf(card) + 1; i < cards.numCards; i++) {
				Card next = cards.get(i);
				// A later card covers this one when it lies further right and within half a card
				// height vertically.
				if (next.toX > card.toX && Math.abs(next.toY - card.toY) < cardH() / 2) {
					right = Math.min(right, next.toX);
				}
			}
			tap((card.toX + right) / 2, card.toY + cardH() / 4);
		}
		// The count of selected cards must equal the count of codes.
		assertEquals(codes.split(",").length, hand(0).getSelectedCards().numCards);
	}

	private void pressBack() {
		// A key down and a key up, as in a real press; then 100 ms pass.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	// ---- What the player sees ----

	/** The latest dialog, once it shows and holds this view. */
	private Dialog waitForDialog(int viewId) {
		runUntil("a dialog", 30, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The dialog must be showing and hold viewId, so an older or closed dialog does not
			// match.
			return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The end-of-round figures of one side, "player" or "rival", as the dialog shows them. */
	private List<String> figures(Dialog dialog, String side) {
		List<String> figures = new ArrayList<String>();
		for (String name : new String[] {"going_out", "clean_canastas", "dirty_canastas", "melded", "hands",
				"red_threes", "round", "game"}) {
			// Ids are looked up by name, such as dialog_end_round_player_going_out.
			int id = app.getResources().getIdentifier("dialog_end_round_" + side + "_" + name, "id",
					app.getPackageName());
			figures.add(text(dialog, id));
		}
		return figures;
	}

	/** The rows of a score table: "round player rival". */
	private static List<String> rows(Dialog dialog) {
		TableLayout table = dialog.findViewById(R.id.dialog_end_table);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			// Only TableRow children count, the header row Round You Rivals among them.
			if (table.getChildAt(i) instanceof TableRow) {
				TableRow row = (TableRow) table.getChildAt(i);
				rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText()
						+ " " + ((TextView) row.getChildAt(2)).getText());
			}
		}
		return rows;
	}

	/** The stored statistics of one tab and group, as "name=text". */
	private List<String> stats(String tab, String group) {
		List<String> values = new ArrayList<String>();
		// Statistics must already be stored; tab and group are matched by name.
		for (StatsTab t : ((GameStatsData) GameStatsManager.load(app)).tabs) {
			for (StatsGroup g : t.groups) {
				if (t.name.equals(tab) && g.name.equals(group)) {
					for (StatsValue v : g.values) {
						values.add(v.name + "=" + v.getStringValue());
					}
				}
			}
		}
		return values;
	}

	private static int endMatchAdsAsked() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartAds")) {
			// Only this exact message under the tag counts.
			count += item.msg.equals("no ad to show: end match single player") ? 1 : 0;
		}
		return count;
	}

	private String fields(String... names) {
		StringBuilder values = new StringBuilder();
		for (String name : names) {
			// The cast lets append take the generic field value as an Object; values are separated
			// by single spaces.
			values.append(values.length() > 0 ? " " : "").append((Object) field(name));
		}
		return values.toString();
	}

	/** Hands, pile, stock and melds (sorted) of both sides. */
	private String table() {
		StringBuilder table = new StringBuilder();
		for (int seat = 0; seat < 4; seat++) {
			table.append(hand(seat).getCards()).append(" | ");
		}
		table.append(discardPile().meld.cards).append(" | ").append(stock());
		for (String side : new String[] {"playerMelds", "rivalMelds"}) {
			List<String> melds = new ArrayList<String>();
			for (MeldSprite meld : ((MeldsOnTable) field(side)).melds) {
				melds.add(meld.meld.cards.toString());
			}
			// Melds are sorted as text, so their order on the table does not change the snapshot.
			Collections.sort(melds);
			table.append(" | ").append(melds);
		}
		return table.toString();
	}
}
