// Replacement for the card library (com.riva.library.cards), written from its callers: one side's melds on the
// table.
package com.riva.library.cards.melds;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * The melds of one side, in a row over the area (startX, startY, width, height, turned by rotation, with
 * margins). Only legal melds are created or added to (see {@link Meld}). The cards are scaled so that a meld
 * one card short of a canasta fits the area's height; a canasta shows as a closed pile. A touch released on a
 * meld goes to the meld callback, elsewhere on the area to the area callback.
 */
public class MeldsOnTable {
	/** Melds from this many cards are canastas, highlighted. */
	public static int MIN_NUM_HIGHLIGHT = 7;
	/** Layout type of a highlighted meld (3: a pile). */
	public static int CHANGE_TYPE_WHEN_HIGHLIGHT = 3;
	/** The callers' rule flags; the rules applied are those described in {@link Meld}. */
	public static int RULES = 898;
	/** Sort type of the melds' cards (1: by rank). */
	public static int SORT_TYPE = 1;
	/** 1: the melds stand in rank order, otherwise in the order they were made. */
	public static int SORT_MELDS = 1;
	/** Layout type of the melds (1 fanned, 2 close). */
	public static int TYPE = 1;
	/** 1: a meld's cards fan out across; 2: down. */
	public static int DIRECTION = 2;
	public static final Set<Integer> WILD_RANKS = new HashSet<Integer>();
	/** A meld to check card groups with. */
	public static Meld meldBase = new Meld();

	public ArrayList<MeldSprite> melds = new ArrayList<MeldSprite>();
	public final Rectangle touchArea;
	/** Holds the frame of the area and its texts. */
	public final Entity frame = new Entity();
	public float startX, startY, rotation, width, height, marginX, marginY;

	private final float cardW, cardH;
	private Rectangle frameRect;
	private float frameRatio = 1;
	private final ArrayList<ChangeableText> texts = new ArrayList<ChangeableText>();
	private IMeldAreaSelectCallBack areaCallBack;
	private IMeldSelectCallBack meldCallBack;
	private boolean touchEnabled = true;

	public MeldsOnTable(float x, float y, float rotation, float width, float height, float marginX, float marginY,
			float cardW, float cardH) {
		startX = x;
		startY = y;
		this.rotation = rotation;
		this.width = width;
		this.height = height;
		this.marginX = marginX;
		this.marginY = marginY;
		this.cardW = cardW;
		this.cardH = cardH;
		touchArea = new Rectangle(x, y, width, height) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!touchEnabled || (areaCallBack == null && meldCallBack == null)) {
					return false;
				}
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					onTouch(pTouchAreaLocalX, pTouchAreaLocalY);
				}
				return true;
			}
		};
		touchArea.setVisible(false);
		touchArea.setRotationCenter(0, 0);
		update(true);
	}

	public void setOnTouchCallBack(IMeldAreaSelectCallBack areaCallBack, IMeldSelectCallBack meldCallBack) {
		this.areaCallBack = areaCallBack;
		this.meldCallBack = meldCallBack;
	}

	private void onTouch(float x, float y) {
		for (MeldSprite meld : new ArrayList<MeldSprite>(melds)) {
			float mx = meld.startX - startX, my = meld.startY - startY;
			// Back into the area's unturned coordinates.
			double rad = Math.toRadians(-rotation);
			float lx = (float) (mx * Math.cos(rad) - my * Math.sin(rad));
			float ly = (float) (mx * Math.sin(rad) + my * Math.cos(rad));
			if (x >= lx && x <= lx + meld.width && y >= ly && y <= ly + meld.height) {
				if (meldCallBack != null) {
					meldCallBack.onSelect(meld);
				}
				return;
			}
		}
		if (areaCallBack != null) {
			areaCallBack.onSelect();
		}
	}

	public void enableTouch() {
		touchEnabled = true;
	}

	public void disableTouch() {
		touchEnabled = false;
	}

	/** The frame of the area, sized ratio of it. */
	public void createFrame(float ratio) {
		frameRatio = ratio;
		if (frameRect == null) {
			frameRect = new Rectangle(0, 0, 0, 0);
			frameRect.setColor(1, 1, 1, 0.2f);
			frameRect.setRotationCenter(0, 0);
			frame.attachChild(frameRect);
		}
		updateFrame();
	}

	public void showFrame(boolean show) {
		if (frameRect != null) {
			frameRect.setVisible(show);
		}
	}

	/** A text carried with the frame, at the area's top right corner. */
	public void addFrameText(ChangeableText text) {
		text.setRotationCenter(0, 0);
		texts.add(text);
		frame.attachChild(text);
		updateFrame();
	}

	/** Places the frame and its texts on the area. */
	public void updateFrame() {
		if (frameRect != null) {
			float w = width * frameRatio, h = height * frameRatio;
			float[] p = toScene((width - w) / 2, (height - h) / 2);
			frameRect.setPosition(p[0], p[1]);
			frameRect.setRotation(rotation);
			frameRect.setWidth(w);
			frameRect.setHeight(h);
		}
		for (ChangeableText text : texts) {
			float[] p = toScene(width - marginX - text.getWidthScaled(), 0);
			text.setPosition(p[0], p[1]);
			text.setRotation(rotation);
		}
	}

	/** A new meld of a copy of these cards, or null when they make no legal meld. */
	public MeldSprite createNewMeld(Deck cards) {
		MeldSprite meld = newMeld(cards);
		if (meld != null) {
			int index = melds.size();
			if (SORT_MELDS == 1) {
				while (index > 0 && melds.get(index - 1).meld.mainRank > meld.meld.mainRank) {
					index--;
				}
			}
			melds.add(index, meld);
		}
		return meld;
	}

	/** A new meld of a copy of these cards, put at this place among the melds; null when not legal. */
	public MeldSprite createNewMeld(Deck cards, int index) {
		MeldSprite meld = newMeld(cards);
		if (meld != null) {
			melds.add(Math.min(index, melds.size()), meld);
		}
		return meld;
	}

	private MeldSprite newMeld(Deck cards) {
		MeldSprite meld = new MeldSprite(cardW, cardH, startX, startY, rotation, null);
		meld.meld.sortBy(SORT_TYPE);
		return meld.meld.add(cards) ? meld : null;
	}

	/** Adds the cards if the meld stays legal. */
	public boolean addToMeld(MeldSprite meld, Deck cards) {
		return meld.meld.add(cards);
	}

	/** Adds the card if the meld stays legal. */
	public boolean addToMeld(MeldSprite meld, Card card) {
		return meld.meld.add(card);
	}

	public void removeMeld(MeldSprite meld) {
		melds.remove(meld);
	}

	public void reset() {
		melds.clear();
	}

	public void update() {
		update(false);
	}

	/**
	 * Computes every card's target; with true, the area's geometry fields have changed and the touch area
	 * follows them.
	 */
	public void update(boolean geometry) {
		if (geometry) {
			touchArea.setPosition(startX, startY);
			touchArea.setRotation(rotation);
			touchArea.setWidth(width);
			touchArea.setHeight(height);
		}
		float column = DIRECTION == 1 ? 1 : 1 + (MIN_NUM_HIGHLIGHT - 2) * (TYPE == 2 ? 0.15f : 0.25f);
		float scale = Math.min(1, (height - 2 * marginY) / (cardH * column));
		// First the size of each meld, then the gap that lets the row fit the width.
		float total = 0;
		for (MeldSprite meld : melds) {
			meld.setType(TYPE);
			meld.setDirection(DIRECTION);
			meld.scale = scale;
			meld.closed = MeldHighlight.update(meld.meld);
			meld.update();
			total += meld.width;
		}
		float gap = cardW * scale * 0.15f;
		if (melds.size() > 1) {
			gap = Math.min(gap, (width - 2 * marginX - total) / (melds.size() - 1));
		}
		float x = marginX;
		for (MeldSprite meld : melds) {
			float[] p = toScene(x, marginY);
			meld.startX = p[0];
			meld.startY = p[1];
			meld.rotation = rotation;
			meld.update();
			x += meld.width + gap;
		}
	}

	/** A point of the unturned area to the scene. */
	private float[] toScene(float x, float y) {
		double rad = Math.toRadians(rotation);
		return new float[] {(float) (startX + x * Math.cos(rad) - y * Math.sin(rad)),
				(float) (startY + x * Math.sin(rad) + y * Math.cos(rad))};
	}
}
