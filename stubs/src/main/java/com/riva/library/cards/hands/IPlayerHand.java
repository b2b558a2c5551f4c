// Replacement for the card library (com.riva.library.cards), written from its callers: a player's hand.
package com.riva.library.cards.hands;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;

import org.anddev.andengine.entity.scene.Scene;

/** The cards of one seat, laid out along its side of the screen. */
public interface IPlayerHand {
	/** 0: the order the cards came in; 1: by rank. */
	void sortBy(int type);

	/** The area that takes this hand's touches (null for a hand that takes none). */
	Scene.ITouchArea getTouchShape();

	void add(Card card);

	void add(Deck cards);

	void remove(Card card);

	void remove(Deck cards);

	/** The hand's own deck (not a copy). */
	Deck getCards();

	int getNumCards();

	/** The cards the player has selected. */
	Deck getSelectedCards();

	void removeSelectedCards();

	void deselectAll();

	/** Computes the cards' layout targets. */
	void update();

	/** Marks the seat whose turn it is. */
	void highlightBackground(boolean highlight);

	void showBackground(boolean show);

	/** Empties the hand. */
	void reset();

	/** The side of the screen: 4 bottom, 1 left, 2 top, 3 right. */
	void setAlign(int align);
}
