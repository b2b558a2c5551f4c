package com.galrelio.bi.mobile_tracker.events;

/**
 * A match start (no outcome) or a match end (outcome and duration) for BI tracking.
 */
public class GameEvent {

	public enum GameMode {
		SINGLEPLAYER
	}

	private final String matchId;
	private final GameMode gameMode;
	private final String difficulty;
	private final int level;
	private final String roomId;
	private final String numPlayers;
	private final String outcome;
	private final String duration;

	/**
	 * A match start.
	 */
	public GameEvent(String matchId, GameMode gameMode, String difficulty, int level, String roomId,
			String numPlayers) {
		this(matchId, gameMode, difficulty, level, roomId, numPlayers, null, null);
	}

	/**
	 * A match end; duration is the match time in milliseconds, as text.
	 */
	public GameEvent(String matchId, GameMode gameMode, String difficulty, int level, String roomId,
			String numPlayers, String outcome, String duration) {
		this.matchId = matchId;
		this.gameMode = gameMode;
		this.difficulty = difficulty;
		this.level = level;
		this.roomId = roomId;
		this.numPlayers = numPlayers;
		this.outcome = outcome;
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "GameEvent [" + (outcome == null ? "start" : "end") + ", matchId=" + matchId
				+ ", gameMode=" + gameMode + ", difficulty=" + difficulty + ", level=" + level
				+ ", roomId=" + roomId + ", numPlayers=" + numPlayers
				+ (outcome == null ? "" : ", outcome=" + outcome + ", duration=" + duration) + "]";
	}
}
