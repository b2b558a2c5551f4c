// Replacement for the card library (com.riva.library.cards), written from its callers: a meld on the screen.
package com.riva.library.cards.melds;

import com.riva.library.cards.Card;
import com.riva.library.cards.manager.CardSpriteManager;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * A meld and the layout of its cards from (startX, startY), turned by rotation. The cards fan out along the
 * direction (1 across, 2 down), a quarter of a card apart (layout type 1), 0.15 (type 2) or as a pile (type
 * 3); within the maximum width when one is set. Type 3 also makes the meld take any card: that is the discard
 * pile. Cards of the ranks (and suits) given to {@link #addRotatedCard(int)} lie crosswise. A touch released
 * on the touch area is reported to the callback.
 */
public class MeldSprite {
	public Meld meld = new Meld();
	public final Rectangle touchArea;
	public final Rectangle frame;
	public float startX, startY, rotation;

	private final float cardW, cardH;
	private int type = 1;
	private int direction = 1;
	private float fixedW, fixedH, maxWidth;
	/** {rank, suit} of the cards that lie crosswise; suit 0 for any suit. */
	private final ArrayList<int[]> rotatedCards = new ArrayList<int[]>();
	/** Set by the meld area: the card scale and whether the meld shows as a closed canasta. */
	float scale = 1;
	boolean closed;
	/** Size of the laid-out meld, unturned. */
	float width, height;

	public MeldSprite(float cardW, float cardH, float x, float y, float rotation, final IMeldSelectCallBack onTouch) {
		this.cardW = cardW;
		this.cardH = cardH;
		startX = x;
		startY = y;
		this.rotation = rotation;
		touchArea = new Rectangle(x, y, cardW, cardH) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (onTouch == null) {
					return false;
				}
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && pTouchAreaLocalX >= 0 && pTouchAreaLocalY >= 0
						&& pTouchAreaLocalX <= getWidth() && pTouchAreaLocalY <= getHeight()) {
					onTouch.onSelect(MeldSprite.this);
				}
				return true;
			}
		};
		touchArea.setVisible(false);
		touchArea.setRotationCenter(0, 0);
		frame = new Rectangle(x, y, cardW, cardH);
		frame.setColor(1, 1, 1, 0.25f);
		frame.setRotationCenter(0, 0);
	}

	/** The layout type: 1 fanned, 2 close, 3 a pile that takes any card (the discard pile). */
	public void setType(int type) {
		this.type = type;
		meld.takesAnyCard = type == 3;
	}

	/** 1: the cards fan out across; 2: down. */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** The touch area keeps this size whatever the number of cards. */
	public void setFixedTouchArea(float w, float h) {
		fixedW = w;
		fixedH = h;
	}

	/** The cards stay within this width (along the direction). */
	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	/** Cards of this rank lie crosswise. */
	public void addRotatedCard(int rank) {
		rotatedCards.add(new int[] {rank, 0});
	}

	/** Cards of this rank and suit lie crosswise. */
	public void addRotatedCard(int rank, int suit) {
		rotatedCards.add(new int[] {rank, suit});
	}

	public void add(Card card) {
		meld.add(card);
	}

	public void reset() {
		meld.reset();
	}

	public void showFrame(boolean show) {
		frame.setVisible(show);
	}

	/** Computes the cards' targets and places the touch area and the frame. */
	public void update() {
		int n = meld.numCards;
		float w = cardW * scale, h = cardH * scale;
		float along = direction == 1 ? w : h;
		int layout = closed ? MeldsOnTable.CHANGE_TYPE_WHEN_HIGHLIGHT : type;
		float step = along * (layout == 3 ? 0.06f : layout == 2 ? 0.15f : 0.25f);
		if (maxWidth > 0 && n > 1) {
			step = Math.max(0, Math.min(step, (maxWidth - along) / (n - 1)));
		}
		CardSpriteManager.setFaceUp(meld.cards, true);
		CardSpriteManager.setScale(meld.cards, scale);
		for (int i = 0; i < n; i++) {
			Card card = meld.cards.get(i);
			float x = direction == 1 ? i * step : 0;
			float y = direction == 1 ? 0 : i * step;
			if (isRotated(card)) {
				// Crosswise around the same centre: turned a quarter around its top-left corner.
				place(card, x + (w + h) / 2, y + (h - w) / 2, 90);
			} else {
				place(card, x, y, 0);
			}
		}
		width = direction == 1 ? w + Math.max(0, n - 1) * step : w;
		height = direction == 1 ? h : h + Math.max(0, n - 1) * step;
		for (Rectangle r : new Rectangle[] {touchArea, frame}) {
			r.setPosition(startX, startY);
			r.setRotation(rotation);
			r.setWidth(fixedW > 0 ? fixedW : width);
			r.setHeight(fixedH > 0 ? fixedH : height);
		}
	}

	private boolean isRotated(Card card) {
		for (int[] spec : rotatedCards) {
			if (spec[0] == card.rank && (spec[1] == 0 || spec[1] == card.suit)) {
				return true;
			}
		}
		return false;
	}

	/** Target of a card at (x, y) of the meld, turned by rot, all turned by the meld's rotation. */
	private void place(Card card, float x, float y, float rot) {
		double rad = Math.toRadians(rotation);
		float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
		card.toX = startX + x * cos - y * sin;
		card.toY = startY + x * sin + y * cos;
		card.toRot = rotation + rot;
	}
}
