// Replacement for the card library (com.riva.library.cards), written from its callers: the sprites of the cards.
package com.riva.library.cards.manager;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.animation.AnimationSpeed;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Keeps each card's face sprite (safe to call from any thread) and two pools of back sprites (copy 0 of a face shows a back of the first
 * pool, copy 1 of the second). A card shows its face or a borrowed back, on the side its place wants
 * ({@link #setFaceUp(Deck, boolean)}). The sprites live in a layer entity: hand backgrounds below the cards,
 * other entities ({@link #addEntity(IEntity)}) above them. Card sprites are scaled to the card size and
 * placed, rotated and scaled around their top-left corner. {@link #updateHandler} brings each card's scale to
 * the one set with {@link #setScale(Deck, float)} within {@link AnimationSpeed#cardMove} seconds.
 */
public class CardSpriteManager {
	private static IEntity below, cardLayer, above;
	private static float cardScale = 1;
	private static final IdentityHashMap<Card, Sprite> faces = new IdentityHashMap<Card, Sprite>();
	/** Back sprites lent to face-down cards. */
	private static final IdentityHashMap<Card, Sprite> backs = new IdentityHashMap<Card, Sprite>();
	private static final ArrayList<Sprite> pool1 = new ArrayList<Sprite>(), pool2 = new ArrayList<Sprite>();
	private static TextureRegion back1, back2;
	private static final IdentityHashMap<Card, Boolean> faceUp = new IdentityHashMap<Card, Boolean>();
	/** Scale of each card relative to the card size, and the scales still changing. */
	private static final IdentityHashMap<Card, Float> scales = new IdentityHashMap<Card, Float>();
	private static final IdentityHashMap<Card, Float> scaling = new IdentityHashMap<Card, Float>();
	/** Raised for each card shown, so that the card last shown is drawn above the others. */
	private static int zIndex;
	private static boolean mustSort;

	public static IUpdateHandler updateHandler = new IUpdateHandler() {
		@Override
		public void onUpdate(float pSecondsElapsed) {
			synchronized (CardSpriteManager.class) {
				update(pSecondsElapsed);
			}
		}

		@Override
		public void reset() {
		}
	};

	/** The scales step towards their targets; the cards are put in drawing order. */
	private static void update(float pSecondsElapsed) {
		if (mustSort) {
			mustSort = false;
			cardLayer.sortChildren();
		}
		float step = AnimationSpeed.cardMove > 0 ? pSecondsElapsed / AnimationSpeed.cardMove : 1;
		for (Iterator<Map.Entry<Card, Float>> it = scaling.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Card, Float> entry = it.next();
			float target = scales.get(entry.getKey());
			float scale = entry.getValue();
			scale = scale < target ? Math.min(target, scale + step) : Math.max(target, scale - step);
			entry.setValue(scale);
			Sprite sprite = current(entry.getKey());
			if (sprite != null) {
				sprite.setScale(cardScale * scale);
			}
			if (scale == target) {
				it.remove();
			}
		}
	}

	private CardSpriteManager() {
	}

	/** Starts over with this layer; cardScale scales the texture regions to the card size. */
	public static synchronized void init(IEntity layer, float cardW, float cardH, float scale) {
		cardScale = scale;
		faces.clear();
		backs.clear();
		pool1.clear();
		pool2.clear();
		faceUp.clear();
		scales.clear();
		scaling.clear();
		below = new Entity();
		cardLayer = new Entity();
		above = new Entity();
		layer.attachChild(below);
		layer.attachChild(cardLayer);
		layer.attachChild(above);
	}

	/** The backs of copy 0; the sprites share this region, so moving it changes them all. */
	public static synchronized void createBackCardsPool(TextureRegion back, int count) {
		back1 = back;
		for (int i = 0; i < count; i++) {
			pool1.add(newSprite(back));
		}
	}

	/** The backs of copy 1. */
	public static synchronized void createBackCardsPool2(TextureRegion back, int count) {
		back2 = back;
		for (int i = 0; i < count; i++) {
			pool2.add(newSprite(back));
		}
	}

	/** The face sprite of a card. */
	public static synchronized void add(Card card, Sprite face) {
		prepare(face);
		faces.put(card, face);
	}

	public static synchronized Sprite get(Card card) {
		return faces.get(card);
	}

	/** An entity shown above the cards. */
	public static synchronized void addEntity(IEntity entity) {
		above.attachChild(entity);
	}

	/** An entity shown below the cards (used by the hands for their backgrounds). */
	public static synchronized void addBackground(IEntity entity) {
		below.attachChild(entity);
	}

	/** Hides every card (new round): backs go back to their pools, colours and scales are reset. */
	public static synchronized void clean() {
		for (Card card : new ArrayList<Card>(faces.keySet())) {
			hide(card);
			faces.get(card).setColor(1, 1, 1);
			faceUp.remove(card);
		}
		scales.clear();
		scaling.clear();
	}

	/** {@link #clean()}, and every sprite back at the origin unrotated (before shuffling). */
	public static synchronized void resetLowLevel() {
		clean();
		ArrayList<Sprite> all = new ArrayList<Sprite>(faces.values());
		all.addAll(pool1);
		all.addAll(pool2);
		for (Sprite sprite : all) {
			sprite.setPosition(0, 0);
			sprite.setRotation(0);
			sprite.setScale(cardScale);
		}
	}

	/** The scale of these cards relative to the card size, reached within one card move. */
	public static synchronized void setScale(Deck cards, float scale) {
		for (int i = 0; i < cards.numCards; i++) {
			Card card = cards.get(i);
			Float old = scales.put(card, scale);
			if (old == null) {
				old = 1f;
			}
			if (old != scale) {
				scaling.put(card, scaling.containsKey(card) ? scaling.get(card) : old);
			}
		}
	}

	/** The side these cards show from their next move on. */
	public static synchronized void setFaceUp(Deck cards, boolean up) {
		for (int i = 0; i < cards.numCards; i++) {
			faceUp.put(cards.get(i), up);
		}
	}

	/** The sprite showing the card now, or null when it is hidden. */
	public static synchronized Sprite current(Card card) {
		Sprite face = faces.get(card);
		if (face != null && face.isVisible()) {
			return face;
		}
		return backs.get(card);
	}

	/**
	 * Shows the card on the side it wants, where its sprite was, above the other cards; returns the sprite
	 * (null for a card that has no sprite).
	 */
	public static synchronized Sprite show(Card card) {
		Sprite face = faces.get(card);
		if (face == null) {
			return null;
		}
		Sprite old = current(card);
		Sprite sprite;
		if (Boolean.TRUE.equals(faceUp.get(card))) {
			releaseBack(card);
			sprite = face;
		} else {
			face.setVisible(false);
			sprite = backs.get(card);
			if (sprite == null) {
				ArrayList<Sprite> pool = card.copy == 0 ? pool1 : pool2;
				sprite = pool.isEmpty() ? newSprite(card.copy == 0 ? back1 : back2) : pool.remove(pool.size() - 1);
				backs.put(card, sprite);
			}
		}
		if (old != null && old != sprite) {
			sprite.setPosition(old.getX(), old.getY());
			sprite.setRotation(old.getRotation());
		}
		Float scale = scaling.containsKey(card) ? scaling.get(card) : scales.get(card);
		sprite.setScale(cardScale * (scale == null ? 1 : scale));
		sprite.setVisible(true);
		sprite.setZIndex(++zIndex);
		mustSort = true;
		return sprite;
	}

	/** Hides the card; a borrowed back goes back to its pool. */
	public static synchronized void hide(Card card) {
		faces.get(card).setVisible(false);
		releaseBack(card);
	}

	private static void releaseBack(Card card) {
		Sprite back = backs.remove(card);
		if (back != null) {
			back.setVisible(false);
			(card.copy == 0 ? pool1 : pool2).add(back);
		}
	}

	private static Sprite newSprite(TextureRegion region) {
		Sprite sprite = new Sprite(0, 0, region);
		prepare(sprite);
		return sprite;
	}

	private static void prepare(Sprite sprite) {
		sprite.setRotationCenter(0, 0);
		sprite.setScaleCenter(0, 0);
		sprite.setScale(cardScale);
		sprite.setVisible(false);
		cardLayer.attachChild(sprite);
	}
}
