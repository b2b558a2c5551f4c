// Replacement for the card library (com.riva.library.cards), written from its callers: what both hands share.
package com.riva.library.cards.hands;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.manager.CardSpriteManager;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;

/** Cards, selection, sorting, background and the layout of a row of cards along a side of the screen. */
abstract class Hand implements IPlayerHand {
	final Deck cards = new Deck();
	final Deck selected = new Deck();
	int align;
	final float screenW, screenH, cardW, cardH;
	/** The bounds of the last row laid out: x, y, width, height. */
	float boundsX, boundsY, boundsW, boundsH;
	private int sortType;
	private final Rectangle background = new Rectangle(0, 0, 0, 0);

	Hand(int align, float screenW, float screenH, float cardW, float cardH) {
		this.align = align;
		this.screenW = screenW;
		this.screenH = screenH;
		this.cardW = cardW;
		this.cardH = cardH;
		background.setVisible(false);
		highlightBackground(false);
		CardSpriteManager.addBackground(background);
	}

	@Override
	public void sortBy(int type) {
		sortType = type;
		sort();
	}

	private void sort() {
		if (sortType == 1) {
			cards.sortByRank();
		}
	}

	@Override
	public Scene.ITouchArea getTouchShape() {
		return null;
	}

	@Override
	public void add(Card card) {
		cards.addBottom(card);
		sort();
	}

	@Override
	public void add(Deck deck) {
		cards.join(deck);
		sort();
	}

	@Override
	public void remove(Card card) {
		cards.remove(card);
		selected.remove(card);
	}

	@Override
	public void remove(Deck deck) {
		for (int i = 0; i < deck.numCards; i++) {
			remove(deck.get(i));
		}
	}

	@Override
	public Deck getCards() {
		return cards;
	}

	@Override
	public int getNumCards() {
		return cards.numCards;
	}

	@Override
	public Deck getSelectedCards() {
		return selected;
	}

	@Override
	public void removeSelectedCards() {
		for (int i = 0; i < selected.numCards; i++) {
			cards.remove(selected.get(i));
		}
		selected.reset();
	}

	@Override
	public void deselectAll() {
		for (int i = 0; i < selected.numCards; i++) {
			CardSpriteManager.get(selected.get(i)).setColor(1, 1, 1);
		}
		selected.reset();
	}

	@Override
	public void highlightBackground(boolean highlight) {
		if (highlight) {
			background.setColor(1f, 0.85f, 0.3f, 0.5f);
		} else {
			background.setColor(0f, 0f, 0f, 0.3f);
		}
	}

	@Override
	public void showBackground(boolean show) {
		background.setVisible(show);
	}

	@Override
	public void reset() {
		cards.reset();
		selected.reset();
	}

	@Override
	public void setAlign(int align) {
		this.align = align;
	}

	/**
	 * Lays the cards in a row along the side of the align, centred, at most length long and cards at most
	 * maxStep apart, depth of each card inside the screen (selected cards raise more). The background covers
	 * the row.
	 */
	void layoutRow(float depth, float length, float maxStep, float raise) {
		int n = cards.numCards;
		float edge = (align == 1 || align == 3) ? screenH : screenW;
		float step = n > 1 ? Math.max(0, Math.min(maxStep, (Math.min(length, edge) - cardW) / (n - 1))) : 0;
		float total = cardW + (n - 1) * step;
		float start = (edge - total) / 2;
		for (int i = 0; i < n; i++) {
			Card card = cards.get(i);
			place(card, start + i * step, depth + (selected.indexOf(card) >= 0 ? raise : 0));
		}
		switch (align) {
			case 1: setBounds(0, start, depth, total); break;
			case 2: setBounds(start, 0, total, depth); break;
			case 3: setBounds(screenW - depth, start, depth, total); break;
			default: setBounds(start, screenH - depth - raise, total, depth + raise); break;
		}
	}

	/** Puts the card's target at position p along the side, depth inside the screen. */
	void place(Card card, float p, float depth) {
		switch (align) {
			case 1: card.toX = depth; card.toY = p; card.toRot = 90; break;
			case 2: card.toX = p + cardW; card.toY = depth; card.toRot = 180; break;
			case 3: card.toX = screenW - depth; card.toY = p + cardW; card.toRot = -90; break;
			default: card.toX = p; card.toY = screenH - depth; card.toRot = 0; break;
		}
	}

	void setBounds(float x, float y, float w, float h) {
		boundsX = x;
		boundsY = y;
		boundsW = w;
		boundsH = h;
		background.setPosition(x, y);
		background.setWidth(w);
		background.setHeight(h);
	}
}
