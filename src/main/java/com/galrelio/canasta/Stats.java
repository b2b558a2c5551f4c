/*
 * Records the player's results for each hand and each game in a shared GameStatsData, which
 * GameStatsManager saves and loads. create builds the layout: four tabs (hands and games, for 2
 * and 4 players), each with a header group plus easy, normal and hard groups of counters that
 * start at zero. load reads the saved data, or builds and saves a fresh layout when none exists.
 * endHand and endGame each reload the data, pick a tab from the player count and a group from the
 * difficulty, and update the high score, the running average and the win, loss and go-out counters
 * with percentage labels. They then save again. Every lookup uses localized resource strings as
 * keys, so the names created here must match the ones read later.
 */
package com.galrelio.canasta;

import android.content.Context;

import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.canasta.ai.AIManager;
import com.galrelio.library.gamestats.GameStatsData;
import com.galrelio.library.gamestats.GameStatsManager;

import java.text.DecimalFormat;

/**
 * Holds only static state and static methods; the NamedActivity part just supplies the fixed name
 * returned at the bottom.
 */
public class Stats implements NamedActivity{
	/**
	 * Replaced as a whole by create and by load, so every method works on whatever object this
	 * field holds at that moment, not on one fixed instance.
	 */
	public static GameStatsData gameStats = new GameStatsData();
	/**
	 * "#.#" prints at most one decimal and drops a trailing zero, so a percentage of 75.0 appears
	 * as "75" and 62.5 appears as "62.5".
	 */
	public static DecimalFormat format = new DecimalFormat("#.#");

	/**
	 * Private so no instances are made; everything is reached through the static members.
	 */
	private Stats() {}

	/**
	 * Builds the empty layout in memory only; it does not save, which is why load saves right
	 * after calling it.
	 */
	public static void create(Context context) {
		// A fresh object, so any counters held before are thrown away rather than merged.
		gameStats = new GameStatsData();
		
		
		// Each tab follows the same order: the tab, a header group, then one group per difficulty,
		// each followed by its counters.
		gameStats.createTab(context.getResources().getString(R.string.stats_tab_game_2p));

		// This header group gets no counters, and endHand and endGame never select it; only the
		// easy, normal and hard groups below hold data.
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_2p), 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		// The same group names are reused in every tab, so the tab argument is what keeps, say,
		// easy in the 2-player game tab apart from easy in the 2-player hand tab.
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		// Every counter starts at 0, and the update code depends on that. The first game's average
		// is 0 * 0 plus its score, divided by the new count. A high score only replaces 0 when the
		// first positive score arrives.
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_num), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_won), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_lost), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		// Same five game counters as the easy group, under the group chosen when the difficulty is
		// neither easy nor hard.
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_num), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_won), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_lost), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		// Same five game counters, under the group chosen for the hard difficulty.
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_num), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_won), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_lost), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_2p));
		
		// The hand tabs mirror the game tabs but use the hand keys and add two go-out counters,
		// giving seven values per group instead of five.
		gameStats.createTab(context.getResources().getString(R.string.stats_tab_hand_2p));

		gameStats.createGroup(context.getResources().getString(R.string.stats_group_2p), 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_num), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_won), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_lost), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		// The two go-out counters exist only in the hand tabs; endGame never touches them.
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_player_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_rival_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_num), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_won), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_lost), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_player_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_rival_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_num), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_won), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_lost), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_player_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_rival_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_2p));
		
		
		

		// The 4-player tabs repeat the 2-player layout under the 4-player header group; endHand
		// and endGame choose between the two families by player count alone.
		gameStats.createTab(context.getResources().getString(R.string.stats_tab_game_4p));

		gameStats.createGroup(context.getResources().getString(R.string.stats_group_4p), 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_num), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_won), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_lost), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_games_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_num), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_won), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_lost), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_games_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_num), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_won), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_lost), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_games_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_game_4p));
		
		// Last tab of the layout; endHand writes here for any player count other than 2.
		gameStats.createTab(context.getResources().getString(R.string.stats_tab_hand_4p));

		gameStats.createGroup(context.getResources().getString(R.string.stats_group_4p), 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_num), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_won), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_lost), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_player_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_easy), 
				context.getResources().getString(R.string.stats_hand_rival_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_num), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_won), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_lost), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_player_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_normal), 
				context.getResources().getString(R.string.stats_hand_rival_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.createGroup(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_num), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_won), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_lost), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_highscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_avgscore), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_player_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
		
		gameStats.addValue(context.getResources().getString(R.string.stats_group_hard), 
				context.getResources().getString(R.string.stats_hand_rival_go_out), 0, 
				context.getResources().getString(R.string.stats_tab_hand_4p));
	}

	/**
	 * Persists whatever gameStats holds now; endHand and endGame call GameStatsManager.save
	 * directly instead of going through this.
	 */
	public static void save(Context context) {
		GameStatsManager.save(context, gameStats);		
	}

	/**
	 * Makes gameStats match storage: the saved data when present, otherwise a new zeroed layout
	 * that is stored at once.
	 */
	public static void load(Context context) {
		if (GameStatsManager.hasData(context)) {
			// The cast is needed because the loaded object is returned as a wider type; assigning
			// it drops any changes in memory that were not saved.
			gameStats = (GameStatsData) GameStatsManager.load(context);
		} else {
			// First run, with nothing stored: the layout is built and then saved, so the next
			// hasData check finds it.
			create(context);
			GameStatsManager.save(context, gameStats);
		}
	}
	
	/**
	 * Applies one finished hand to the matching hand tab and group, then saves. The score feeds
	 * both the high score and the running average.
	 */
	public static void endHand(Context context, 
			boolean mPlayerTeamHasWon, int mNumPlayers, int mDifficult,
			boolean mPlayerTeamGoneOut, boolean mRivalTeamGoneOut,
			int mPlayerScore) {
		try {
			// Reloading first means the update starts from the stored counters, not from whatever
			// an earlier failed call left in memory.
			load(context);
			
			String tab;
			// Only exactly 2 players selects the 2-player tab; any other count, including 3 or 0,
			// lands in the 4-player tab.
			if (mNumPlayers == 2) { 
				tab = context.getResources().getString(R.string.stats_tab_hand_2p);
			} else {
				tab = context.getResources().getString(R.string.stats_tab_hand_4p);
			}
			
			String group;
			// Any difficulty value other than the easy and hard types, including an unknown one,
			// is counted under normal.
			if (mDifficult == AIManager.TYPE_EASY) {
				group = context.getResources().getString(R.string.stats_group_easy);
			} else if (mDifficult == AIManager.TYPE_HARD) {
				group = context.getResources().getString(R.string.stats_group_hard);
			} else {
				group = context.getResources().getString(R.string.stats_group_normal);
			}
			
			// Strictly greater, so a tie leaves the stored high score as it was. A negative score
			// never replaces the starting 0.
			if (mPlayerScore > gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_highscore), tab).getValue()) {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_highscore), tab).update(mPlayerScore);
			}
			
			// Average times count rebuilds the total of past scores. It must be read before the
			// count goes up, or the old total would be inflated by one extra average.
			float avgScore = gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_avgscore), tab).getValue() *
					gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).getValue();
			// The count goes up here, between rebuilding the total and dividing, so the divisor
			// includes this hand.
			gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).increment();
			// Worked example: a stored average of 100 over 3 hands gives a total of 300. The count
			// becomes 4, and a score of 200 makes (200 + 300) / 4 = 125.
			avgScore = (mPlayerScore + avgScore) /
					gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).getValue();
			
			gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_avgscore), tab).update(avgScore);
			
			// Exactly one of won or lost goes up on each hand, so with both starting at zero their
			// sum follows the hand count.
			if (mPlayerTeamHasWon) {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_won), tab).increment();
			} else {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_lost), tab).increment();
			}
			
			// The player's team is checked first. If both flags are true, only the player's
			// counter goes up; if neither is, neither counter changes.
			if (mPlayerTeamGoneOut) {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_player_go_out), tab).increment();
			} else if (mRivalTeamGoneOut) {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_rival_go_out), tab).increment();
			}
			
			// The count changed for this hand, so all four percentage labels are rewritten, even
			// for counters that did not change this time.
			int cont;

			//won
			cont = (int)gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_won), tab).getValue();
			// The label is the counter times 100 over the new hand count, in brackets. For
			// example, 3 hands won of 4 gives 300 / 4 = 75, shown as " (75%)".
			gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_won), tab).update(cont, " ("+format.format(cont*100/gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).getValue())+"%)");
			//lost
			cont = (int)gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_lost), tab).getValue();
			// Same calculation for hands lost. With 1 lost of 4 the label reads " (25%)", and won
			// plus lost together reach 100 percent.
			gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_lost), tab).update(cont, " ("+format.format(cont*100/gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).getValue())+"%)");
			//go out
			cont = (int)gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_player_go_out), tab).getValue();
			// Percentage of hands in which the player's team went out, over all hands, including
			// those where nobody went out.
			gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_player_go_out), tab).update(cont, " ("+format.format(cont*100/gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).getValue())+"%)");
			//rival go out
			cont = (int)gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_rival_go_out), tab).getValue();
			// Same for the rival team. The two go-out percentages can add up to less than 100 when
			// hands end with no one going out.
			gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_rival_go_out), tab).update(cont, " ("+format.format(cont*100/gameStats.getValue(group, context.getResources().getString(R.string.stats_hand_num), tab).getValue())+"%)");

			
			// The single save for this hand. Nothing is written if any earlier step throws.
			GameStatsManager.save(context, gameStats);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as endHand, but for the game tabs and the game keys, and with no go-out counters.
	 */
	public static void endGame(Context context, 
			boolean mPlayerTeamHasWon, int mNumPlayers, int mDifficult,
			int mPlayerScore) {
		try{
			// Reload so this game is added to the stored counters.
			load(context);
			
			String tab; 
			// As in endHand, only 2 players selects the 2-player game tab; everything else goes to
			// 4 players.
			if (mNumPlayers == 2) {
				tab = context.getResources().getString(R.string.stats_tab_game_2p);
			} else {
				tab = context.getResources().getString(R.string.stats_tab_game_4p);
			}
			
			String group;
			// Unknown difficulty values fall through to normal, matching endHand, so hand and game
			// statistics for one match end up in groups of the same name.
			if (mDifficult == AIManager.TYPE_EASY) {
				group = context.getResources().getString(R.string.stats_group_easy);
			} else if (mDifficult == AIManager.TYPE_HARD) {
				group = context.getResources().getString(R.string.stats_group_hard);
			} else {
				group = context.getResources().getString(R.string.stats_group_normal);
			}
			
			// Strictly greater replaces the game high score; equal scores leave it unchanged.
			if (mPlayerScore > gameStats.getValue(group, context.getResources().getString(R.string.stats_games_highscore), tab).getValue()) {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_games_highscore), tab).update(mPlayerScore);
			}
			
			// Rebuilds the total from the average and the count before the count goes up;
			// reversing the two steps would skew the average.
			float avgScore = gameStats.getValue(group, context.getResources().getString(R.string.stats_games_avgscore), tab).getValue() *
					gameStats.getValue(group, context.getResources().getString(R.string.stats_games_num), tab).getValue();
			gameStats.getValue(group, context.getResources().getString(R.string.stats_games_num), tab).increment();
			// For example, an average of 1500 over 2 games gives a total of 3000; a third game
			// scoring 3000 gives (3000 + 3000) / 3 = 2000.
			avgScore = (mPlayerScore + avgScore) /
					gameStats.getValue(group, context.getResources().getString(R.string.stats_games_num), tab).getValue();
			
			gameStats.getValue(group, context.getResources().getString(R.string.stats_games_avgscore), tab).update(avgScore);
			
			// One of won or lost goes up per game, so together they track the game count.
			if (mPlayerTeamHasWon) {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_games_won), tab).increment();
			} else {
				gameStats.getValue(group, context.getResources().getString(R.string.stats_games_lost), tab).increment();
			}
			
			// Both labels are recomputed against the new game count so they stay consistent with
			// it.
			int cont;

			//won
			cont = (int)gameStats.getValue(group, context.getResources().getString(R.string.stats_games_won), tab).getValue();
			// For example, 1 game won of 3 gives 100 / 3 as the percentage, formatted to at most
			// one decimal.
			gameStats.getValue(group, context.getResources().getString(R.string.stats_games_won), tab).update(cont, " ("+format.format(cont*100/gameStats.getValue(group, context.getResources().getString(R.string.stats_games_num), tab).getValue())+"%)");
			//lost
			cont = (int)gameStats.getValue(group, context.getResources().getString(R.string.stats_games_lost), tab).getValue();
			// The lost label uses the same divisor, so the won and lost labels together cover all
			// recorded games.
			gameStats.getValue(group, context.getResources().getString(R.string.stats_games_lost), tab).update(cont, " ("+format.format(cont*100/gameStats.getValue(group, context.getResources().getString(R.string.stats_games_num), tab).getValue())+"%)");
			
			// Saved only after every counter and label for this game has been updated.
			GameStatsManager.save(context, gameStats);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    /**
     * Fixed name required by NamedActivity; it does not depend on any statistics state.
     */
    @Override
    public String getLocalName() {
        return "stats";
    }
}
