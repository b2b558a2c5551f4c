/*
 * Checks that Stats.endHand and Stats.endGame build the stored statistics layout and update only
 * the matching tab and difficulty group. Each test records results through Stats and then reads
 * back what GameStatsManager.load returns. The stored helper flattens one tab and group into
 * "name=text" strings so a whole group can be compared at once. From the asserted outcomes, the
 * second int argument selects the player-count tab, and the third selects Easy (1), Normal (2) or
 * Hard (3).
 */
package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galrelio.library.gamestats.GameStatsData;
import com.galrelio.library.gamestats.GameStatsManager;
import com.galrelio.library.gamestats.StatsGroup;
import com.galrelio.library.gamestats.StatsTab;
import com.galrelio.library.gamestats.StatsValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTest extends LocalHostTestBase {

	private final Context app = RuntimeEnvironment.getApplication();

	/** The stored statistics of one tab and group, as "name=text" in order. */
	private static List<String> stored(Context context, String tab, String group) {
		// Loads again on every call, so the list reflects whatever the last endHand or endGame
		// saved.
		GameStatsData data = (GameStatsData) GameStatsManager.load(context);
		List<String> values = new ArrayList<String>();
		for (StatsTab t : data.tabs) {
			for (StatsGroup g : t.groups) {
				// Both names must match because group names such as Easy repeat in every tab; an
				// unknown tab or group gives an empty list.
				if (t.name.equals(tab) && g.name.equals(group)) {
					for (StatsValue v : g.values) {
						values.add(v.name + "=" + v.getStringValue());
					}
				}
			}
		}
		return values;
	}

	@Test
	public void endHandBuildsTheTabsAndCountsTheHand() {
		// Two easy two-player hands (120 won with you going out, 30 lost with rivals going out)
		// and one hard four-player hand lost at -10.
		Stats.endHand(app, true, 2, 1, true, false, 120);
		Stats.endHand(app, false, 2, 1, false, true, 30);
		Stats.endHand(app, false, 4, 3, false, false, -10);

		GameStatsData data = (GameStatsData) GameStatsManager.load(app);
		List<String> layout = new ArrayList<String>();
		for (StatsTab tab : data.tabs) {
			List<String> groups = new ArrayList<String>();
			for (StatsGroup group : tab.groups) {
				groups.add(group.name + ":" + group.values.size());
			}
			layout.add(tab.name + " " + groups);
		}
		// Every tab gets all four groups, even when no hand was played at that count or level; the
		// player-count group holds no values.
		assertEquals(Arrays.asList(
				"Games 2P [2 players:0, Easy:5, Normal:5, Hard:5]",
				"Hands 2P [2 players:0, Easy:7, Normal:7, Hard:7]",
				"Games 4P [4 players:0, Easy:5, Normal:5, Hard:5]",
				"Hands 4P [4 players:0, Easy:7, Normal:7, Hard:7]"), layout);

		// The average is (120 + 30) / 2 = 75, and each percentage is taken of the hands played.
		assertEquals(Arrays.asList("Hands played=2", "Hands won=1 (50%)", "Hands lost=1 (50%)",
				"Highest hand score=120", "Average hand score=75", "You went out=1 (50%)",
				"Rivals went out=1 (50%)"), stored(app, "Hands 2P", "Easy"));
		// After a single -10 hand the highest score stays 0, while the average is -10.
		assertEquals(Arrays.asList("Hands played=1", "Hands won=0 (0%)", "Hands lost=1 (100%)",
				"Highest hand score=0", "Average hand score=-10", "You went out=0 (0%)",
				"Rivals went out=0 (0%)"), stored(app, "Hands 4P", "Hard"));
		// Groups with no hands are stored with zeros, and hands leave the games tabs untouched.
		assertEquals("Hands played=0", stored(app, "Hands 2P", "Hard").get(0));
		assertEquals("Games played=0", stored(app, "Games 2P", "Easy").get(0));
	}

	@Test
	public void endGameCountsTheGame() {
		Stats.endGame(app, true, 4, 2, 3000);
		Stats.endGame(app, false, 4, 2, 1000);
		Stats.endGame(app, false, 4, 2, 1100);

		// One win in three shows as 33.3% to one decimal; the average is (3000 + 1000 + 1100) / 3
		// = 1700.
		assertEquals(Arrays.asList("Games played=3", "Games won=1 (33.3%)", "Games lost=2 (66.7%)",
				"Highest game score=3000", "Average game score=1700"), stored(app, "Games 4P", "Normal"));
		// endGame touches neither the other player count nor the hands tab.
		assertEquals("Games played=0", stored(app, "Games 2P", "Normal").get(0));
		assertEquals("Hands played=0", stored(app, "Hands 4P", "Normal").get(0));
	}
}
