// Replacement for the card library (com.riva.library.cards), written from its callers: the human player's hand.
package com.riva.library.cards.hands;

import com.riva.library.cards.Card;
import com.riva.library.cards.animation.CardsAnimation;
import com.riva.library.cards.manager.CardSpriteManager;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The human hand, face up at the bottom. Compressed, its cards overlap closely, low on the screen; a touch
 * on it expands it: the cards spread over the width, fully shown, and the three keys show at the right
 * (compress, select all, select none). A touch released on a card of the expanded hand selects it or takes
 * its selection off; selected cards are raised and tinted.
 */
public class HandReleaseMultipleExpand extends Hand {
	private static final float PAD = 5;

	public boolean isExpanded;
	private final Sprite keyDown, keyAll, keyNone;
	/** The touch-down of this gesture expanded the hand, so its release selects nothing. */
	private boolean expandedByTouch;
	private final Rectangle touchShape;

	/** The engine is not needed: touches arrive on the update thread. */
	public HandReleaseMultipleExpand(int align, float screenW, float screenH, float cardW, float cardH, Engine engine,
			Sprite keyDown, Sprite keyAll, Sprite keyNone) {
		super(align, screenW, screenH, cardW, cardH);
		this.keyDown = keyDown;
		this.keyAll = keyAll;
		this.keyNone = keyNone;
		for (Sprite key : new Sprite[] {keyDown, keyAll, keyNone}) {
			key.setVisible(false);
			CardSpriteManager.addEntity(key);
		}
		touchShape = new Rectangle(0, 0, 0, 0) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onTouch(pSceneTouchEvent);
				return true;
			}
		};
		touchShape.setVisible(false);
	}

	@Override
	public Scene.ITouchArea getTouchShape() {
		return touchShape;
	}

	public void compress() {
		isExpanded = false;
	}

	@Override
	public void update() {
		CardSpriteManager.setFaceUp(cards, true);
		CardSpriteManager.setScale(cards, 1);
		for (int i = 0; i < cards.numCards; i++) {
			Card card = cards.get(i);
			if (selected.indexOf(card) >= 0) {
				CardSpriteManager.get(card).setColor(0.7f, 0.85f, 1f);
			} else {
				CardSpriteManager.get(card).setColor(1, 1, 1);
			}
		}
		float keyW = keyDown.getWidthScaled(), keyH = keyDown.getHeightScaled();
		if (!isExpanded || align != 4) {
			layoutRow(cardH * 0.6f, screenW * 0.6f, cardW / 4, cardH * 0.2f);
		} else {
			layoutRow(cardH, screenW - 2 * (keyW + 2 * PAD), cardW, cardH * 0.2f);
			// The keys stand at the right, from the bottom up, and count in the touch shape.
			keyDown.setPosition(screenW - keyW - PAD, screenH - keyH - PAD);
			keyAll.setPosition(screenW - keyW - PAD, screenH - 2 * (keyH + PAD));
			keyNone.setPosition(screenW - keyW - PAD, screenH - 3 * (keyH + PAD));
			float top = Math.min(boundsY, screenH - 3 * (keyH + PAD));
			setBounds(boundsX, top, screenW - boundsX, screenH - top);
		}
		boolean keys = isExpanded && align == 4;
		keyDown.setVisible(keys);
		keyAll.setVisible(keys);
		keyNone.setVisible(keys);
		touchShape.setPosition(boundsX, boundsY);
		touchShape.setWidth(boundsW);
		touchShape.setHeight(boundsH);
	}

	private void onTouch(TouchEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
			case TouchEvent.ACTION_DOWN:
				expandedByTouch = !isExpanded;
				if (expandedByTouch) {
					isExpanded = true;
					refresh();
				}
				break;
			case TouchEvent.ACTION_UP:
				if (expandedByTouch || !isExpanded) {
					expandedByTouch = false;
					break;
				}
				if (keyDown.contains(x, y)) {
					compress();
				} else if (keyAll.contains(x, y)) {
					selected.reset();
					selected.join(cards);
				} else if (keyNone.contains(x, y)) {
					deselectAll();
				} else {
					Card card = cardAt(x, y);
					if (card == null) {
						break;
					}
					if (selected.remove(card) == null) {
						selected.addBottom(card);
					}
				}
				refresh();
				break;
		}
	}

	/** The topmost card whose target lies under the point, or null. */
	private Card cardAt(float x, float y) {
		for (int i = cards.numCards - 1; i >= 0; i--) {
			Card card = cards.get(i);
			if (x >= card.toX && x <= card.toX + cardW && y >= card.toY && y <= card.toY + cardH) {
				return card;
			}
		}
		return null;
	}

	private void refresh() {
		update();
		CardsAnimation.animate(this, true, null);
	}
}
