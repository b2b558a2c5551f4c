// Replacement for the card library (com.riva.library.cards), written from its callers: a computer player's hand.
package com.riva.library.cards.hands;

import com.riva.library.cards.manager.CardSpriteManager;

/** Face-down cards along a side of the screen, margin of them showing. */
public class AIHand extends Hand {
	private final float margin, maxWidth;

	public AIHand(int align, float margin, float maxWidth, float screenW, float screenH, float cardW, float cardH) {
		super(align, screenW, screenH, cardW, cardH);
		this.margin = margin;
		this.maxWidth = maxWidth;
	}

	@Override
	public void update() {
		CardSpriteManager.setFaceUp(cards, false);
		CardSpriteManager.setScale(cards, 1);
		layoutRow(margin, maxWidth, cardW / 2, 0);
	}
}
