// Replacement for the card library (com.riva.library.cards), written from its callers: the highlight of
// canastas.
package com.riva.library.cards.melds;

import com.riva.library.cards.Deck;
import com.riva.library.cards.manager.CardSpriteManager;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Highlights the melds that are canastas (from {@link MeldsOnTable#MIN_NUM_HIGHLIGHT} cards): their cards
 * are tinted, gold for a clean canasta and grey for a dirty one, and the meld is laid out as a closed pile
 * (layout type {@link MeldsOnTable#CHANGE_TYPE_WHEN_HIGHLIGHT}).
 */
public class MeldHighlight {
	private static final ArrayList<Meld> highlighted = new ArrayList<Meld>();

	private MeldHighlight() {
	}

	/** Takes the highlight off every meld (new round). */
	public static synchronized void reset() {
		for (Meld meld : highlighted) {
			tint(meld.cards, 1, 1, 1);
		}
		highlighted.clear();
	}

	/** Highlights the meld if it is a canasta, takes the highlight off otherwise; true when highlighted. */
	static synchronized boolean update(Meld meld) {
		if (meld.numCards >= MeldsOnTable.MIN_NUM_HIGHLIGHT) {
			if (!highlighted.contains(meld)) {
				highlighted.add(meld);
			}
			if (meld.isClean) {
				tint(meld.cards, 1f, 0.9f, 0.6f);
			} else {
				tint(meld.cards, 0.8f, 0.8f, 0.8f);
			}
			return true;
		}
		if (highlighted.remove(meld)) {
			tint(meld.cards, 1, 1, 1);
		}
		return false;
	}

	private static void tint(Deck cards, float r, float g, float b) {
		for (int i = 0; i < cards.numCards; i++) {
			// A meld of an earlier game screen: its cards lost their sprites with CardSpriteManager.init.
			Sprite sprite = CardSpriteManager.get(cards.get(i));
			if (sprite != null) {
				sprite.setColor(r, g, b);
			}
		}
	}
}
