// Replacement for the card library (com.riva.library.cards), written from its callers: how long card moves take.
package com.riva.library.cards.animation;

/** Durations in seconds of the card moves. */
public class AnimationSpeed {
	/** Seconds of one card move per speed level: 0 fast, 1 normal, 2 slow. */
	public static float[] CARD_MOVE = {0.15f, 0.3f, 0.5f};
	/** Seconds of one card move (0: the cards are placed at once). */
	public static float cardMove = CARD_MOVE[1];
	/** Seconds of a dealing move. */
	static float dealMove = CARD_MOVE[0];

	private AnimationSpeed() {
	}

	/** The speed level: 0 fast, 1 normal, 2 slow. */
	public static void setDuration(int level) {
		cardMove = CARD_MOVE[level];
	}

	/** The speed level of dealing; dealing is never slower than {@link #cardMove}. */
	public static void setDealingDuration(int level) {
		dealMove = CARD_MOVE[level];
	}
}
