package com.galrelio.util;

import android.os.SystemClock;

/**
 * Match clock in milliseconds. It runs from start until stop, except between pause and resume;
 * pause and resume may be repeated, and resume does nothing before start or after stop.
 */
public class TimeTracker {

	/** Preferences key under which the game keeps the elapsed match time. */
	public static final String MATCH_TIMER_KEY = "matchTimer";

	private boolean started;
	private boolean running;
	/** Time counted up to the last pause (or the start). */
	private long elapsed;
	/** When the clock last started running. */
	private long runningSince;

	/**
	 * Starts the clock with previous milliseconds already counted.
	 */
	public void start(long previous) {
		elapsed = previous;
		runningSince = SystemClock.elapsedRealtime();
		started = true;
		running = true;
	}

	public void pause() {
		if (running) {
			elapsed += SystemClock.elapsedRealtime() - runningSince;
			running = false;
		}
	}

	public void resume() {
		if (started && !running) {
			runningSince = SystemClock.elapsedRealtime();
			running = true;
		}
	}

	/**
	 * Stops the clock and gives the elapsed time.
	 */
	public long stop() {
		pause();
		started = false;
		return elapsed;
	}

	/**
	 * The time counted so far; 0 once stopped, so that a stored time does not carry into the next
	 * match.
	 */
	public long getElapsedTime() {
		return running ? elapsed + SystemClock.elapsedRealtime() - runningSince : started ? elapsed : 0;
	}
}
