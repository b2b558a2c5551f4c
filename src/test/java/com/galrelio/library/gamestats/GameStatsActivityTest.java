/*
 * Tests GameStatsActivity, the screen for statistics stored by GameStatsManager. With stored tabs
 * it builds one TabHost tab per stored tab; without them it fills a single table. Its clear
 * action, from the menu or from a button when there is no permanent menu key, asks for
 * confirmation before zeroing every value. Data comes from Stats.endHand or from a GameStatsData
 * saved directly. The helpers read views back as flat lists of TextView texts, reaching tab
 * contents through Robolectric's TabHost shadow by reflection.
 */
package com.galrelio.library.gamestats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galrelio.canasta.LocalHostTestBase;
import com.galrelio.canasta.Stats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameStatsActivityTest extends LocalHostTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Two hands at two players, easy: one won and gone out, one lost. */
	private void recordHands() {
		// The second hand has neither you nor the rivals going out, so both went-out counts stay
		// at or below 1.
		Stats.endHand(app, true, 2, 1, true, false, 120);
		Stats.endHand(app, false, 2, 1, false, false, 30);
	}

	/**
	 * Collects texts depth-first in child order. Any TextView subclass, such as a Button, counts;
	 * other views add nothing.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * The tabs as added, newest last: Robolectric's TabHost keeps them in its shadow, also across
	 * clearAllTabs.
	 */
	private static List<TabHost.TabSpec> tabs(GameStatsActivity screen) {
		// tabSpecs is a private shadow field read by name, so the name must match Robolectric's.
		return ReflectionHelpers.getField(Shadow.extract(screen.findViewById(android.R.id.tabhost)), "tabSpecs");
	}

	/** The texts of the newest tab with that name. */
	private static List<String> tabTexts(GameStatsActivity screen, String tab) {
		List<TabHost.TabSpec> tabs = tabs(screen);
		// Searches from the end because a refresh adds new specs while the old ones stay in the
		// shadow.
		for (int i = tabs.size() - 1; i >= 0; i--) {
			if (tabs.get(i).getTag().equals(tab)) {
				return texts(((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.get(i))).getContentView());
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	@Test
	public void showsOneTabPerStoredTabWithItsValues() {
		recordHands();
		GameStatsActivity screen = Robolectric.buildActivity(GameStatsActivity.class).setup().get();

		List<String> names = new ArrayList<String>();
		// Indicator texts, in the order the tabs were added.
		for (TabHost.TabSpec tab : tabs(screen)) {
			names.addAll(texts(((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getIndicatorAsView()));
		}
		assertEquals(Arrays.asList("Games 2P", "Hands 2P", "Games 4P", "Hands 4P"), names);
		List<String> hands = tabTexts(screen, "Hands 2P");
		// Each tab lists the player-count group header, then a level name, then name and value
		// pairs, here 2 hands played and 1 won at 50%.
		assertEquals(Arrays.asList("2 players", "Easy", "Hands played", "2", "Hands won", "1 (50%)"),
				hands.subList(0, 6));
		// Neither recorded hand had the rivals going out, so a 0 (0%) appears.
		assertTrue(hands.containsAll(Arrays.asList("Normal", "Hard", "Rivals went out", "0 (0%)")));
		// The games tab exists though no game was recorded; its first value name follows the two
		// group headers.
		assertEquals("Games played", tabTexts(screen, "Games 2P").get(2));
		assertEquals("0", tabTexts(screen, "Games 2P").get(3));
	}

	@Test
	public void withoutTabsShowsTheSingleTable() {
		// The value shows as "3 (50%)" after update, as asserted below.
		GameStatsData data = new GameStatsData();
		data.createGroup("Matches");
		data.addValue("Matches", "Won", 3);
		data.getValue("Matches", "Won").update(3, " (50%)");
		GameStatsManager.save(app, data);

		GameStatsActivity screen = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
		assertEquals(Arrays.asList("Matches", "Won", "3 (50%)"), texts(screen.findViewById(R.id.table_of_values)));
	}

	@Test
	public void menuClearAsksAndClearsOnlyOnYes() {
		recordHands();
		GameStatsActivity screen = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
		// With a permanent menu key, the clear button is hidden and clearing goes through the
		// menu.
		assertEquals(View.GONE, screen.findViewById(R.id.clear_stats).getVisibility());

		shadowOf(screen).clickMenuItem(R.id.menu_clear);
		// No leaves both the screen and the stored data unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_negative_button).performClick();
		assertEquals("1 (50%)", tabTexts(screen, "Hands 2P").get(5));
		// getValue takes group, name, then tab; a delta of 0 requires an exact match.
		assertEquals(2f, ((GameStatsData) GameStatsManager.load(app)).getValue("Easy", "Hands played", "Hands 2P").getValue(), 0);

		shadowOf(screen).clickMenuItem(R.id.menu_clear);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.dialog_confirm_positive_button).performClick();

		// Yes keeps the layout of 4 tabs with 4 groups each and sets every value to "0".
		GameStatsData stored = (GameStatsData) GameStatsManager.load(app);
		assertEquals(4, stored.tabs.size());
		for (StatsTab tab : stored.tabs) {
			assertEquals(4, tab.groups.size());
			for (StatsGroup group : tab.groups) {
				for (StatsValue value : group.values) {
					assertEquals("0", value.getStringValue());
				}
			}
		}
		// The screen is rebuilt with the zeroed values.
		assertEquals(Arrays.asList("Hands played", "0", "Hands won", "0"), tabTexts(screen, "Hands 2P").subList(2, 6));
	}

	@Test
	public void handsAreRecordedAfterClearingNoStatsAndAfterAnUnreadableFile() throws Exception {
		// Clearing when nothing has been stored yet.
		GameStatsActivity screen = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.menu_clear);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_positive_button).performClick();
		recordHands();
		// A new activity reads from storage: after the clear, the two hands count as 2.
		assertEquals("2", tabTexts(Robolectric.buildActivity(GameStatsActivity.class).setup().get(), "Hands 2P").get(3));

		// Overwrites the stats file with bytes that are not statistics.
		try (OutputStream out = app.openFileOutput("gamestats.ser", Context.MODE_PRIVATE)) {
			out.write("not statistics".getBytes());
		}
		recordHands();
		// Only 2 hands show, not 4: the unreadable file is treated as holding no statistics.
		assertEquals("2", tabTexts(Robolectric.buildActivity(GameStatsActivity.class).setup().get(), "Hands 2P").get(3));
	}

	@Test
	public void withoutMenuKeyTheClearButtonAsks() {
		// A global shadow setting, restored in finally so later tests keep the menu key.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		try {
			recordHands();
			GameStatsActivity screen = Robolectric.buildActivity(GameStatsActivity.class).setup().get();
			// Without a menu key the screen shows this hint, and the clear button is visible.
			assertEquals("Press Clear to delete all statistics.",
					((TextView) screen.findViewById(R.id.stats_test)).getText().toString());
			View clear = screen.findViewById(R.id.clear_stats);
			assertEquals(View.VISIBLE, clear.getVisibility());
			clear.performClick();
			Dialog confirm = ShadowDialog.getLatestDialog();
			assertTrue(confirm.isShowing());
			confirm.findViewById(R.id.dialog_confirm_positive_button).performClick();
			// Clearing also resets the activity's in-memory stats, not only the stored file.
			assertEquals(0f, screen.stats.getValue("Easy", "Hands played", "Hands 2P").getValue(), 0);
		} finally {
			ShadowViewConfiguration.setHasPermanentMenuKey(true);
		}
	}
}
