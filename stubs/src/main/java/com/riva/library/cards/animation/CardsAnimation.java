// Replacement for the card library (com.riva.library.cards), written from its callers: card moves.
package com.riva.library.cards.animation;

import com.riva.library.cards.Card;
import com.riva.library.cards.Deck;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.manager.CardSpriteManager;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Moves the cards' sprites to the targets the hands and melds computed ({@link Card#toX}, toY, toRot), over
 * {@link AnimationSpeed#cardMove} seconds (at once when it is 0, or when an animate call says not to
 * animate), shows each card on the side its place wants, and calls each callback once its moves have ended.
 * The engine drives it through {@link #timedTimer} (the moves) and {@link #callBackHandler} (the callbacks,
 * on the update thread). A card that was not shown starts from the stock. The stock shows its top two
 * cards.
 */
public class CardsAnimation {
	public static Deck stock;
	private static float stockX, stockY, stockRot;
	private static final IdentityHashMap<Sprite, Move> moves = new IdentityHashMap<Sprite, Move>();
	private static final ArrayList<Wait> waits = new ArrayList<Wait>();

	private static class Move {
		float fromX, fromY, fromRot, toX, toY, toRot, time, duration;
	}

	private static class Wait {
		IAnimationCallBack callBack;
		float time;
	}

	/** Advances the moves and the time the callbacks wait. */
	public static IUpdateHandler timedTimer = new IUpdateHandler() {
		@Override
		public void onUpdate(float pSecondsElapsed) {
			synchronized (moves) {
				for (Sprite sprite : new ArrayList<Sprite>(moves.keySet())) {
					Move move = moves.get(sprite);
					move.time += pSecondsElapsed;
					float p = Math.min(1, move.time / move.duration);
					sprite.setPosition(move.fromX + (move.toX - move.fromX) * p, move.fromY + (move.toY - move.fromY) * p);
					sprite.setRotation(move.fromRot + (move.toRot - move.fromRot) * p);
					if (p >= 1) {
						moves.remove(sprite);
					}
				}
				for (Wait wait : waits) {
					wait.time -= pSecondsElapsed;
				}
			}
		}

		@Override
		public void reset() {
		}
	};

	/** Calls the callbacks whose moves have ended. */
	public static IUpdateHandler callBackHandler = new IUpdateHandler() {
		@Override
		public void onUpdate(float pSecondsElapsed) {
			ArrayList<Wait> due = new ArrayList<Wait>();
			synchronized (moves) {
				for (Wait wait : waits) {
					if (wait.time <= 0) {
						due.add(wait);
					}
				}
				waits.removeAll(due);
			}
			for (Wait wait : due) {
				wait.callBack.onAnimationEnd();
			}
		}

		@Override
		public void reset() {
		}
	};

	private CardsAnimation() {
	}

	/** The stock: this very deck. */
	public static void init(Deck deck) {
		stock = deck;
		synchronized (moves) {
			moves.clear();
			waits.clear();
		}
	}

	public static void animate(IPlayerHand hand, boolean animated, IAnimationCallBack callBack) {
		animate(hand.getCards(), animated, callBack);
	}

	public static void animate(MeldsOnTable table, boolean animated, IAnimationCallBack callBack) {
		for (MeldSprite meld : table.melds) {
			moveCards(meld.meld.cards, animated);
		}
		wait(animated, callBack);
	}

	/** With all false, only the meld's last card (the one just added) moves; the others are put in place. */
	public static void animate(MeldSprite meld, boolean animated, boolean all, IAnimationCallBack callBack) {
		Deck cards = meld.meld.cards;
		for (int i = 0; i < cards.numCards; i++) {
			moveCard(cards.get(i), animated && (all || i == cards.numCards - 1) ? AnimationSpeed.cardMove : 0);
		}
		wait(animated, callBack);
	}

	/** Moves these cards to their targets. */
	public static void animate(Deck cards, boolean animated, IAnimationCallBack callBack) {
		moveCards(cards, animated);
		wait(animated, callBack);
	}

	/** Moves the stock (its shown cards) to this place. */
	public static void moveStock(float x, float y, float rot, IAnimationCallBack callBack) {
		stockX = x;
		stockY = y;
		stockRot = rot;
		showStock(0, AnimationSpeed.cardMove);
		wait(true, callBack);
	}

	/** Shows the stock's top cards at the stock, before one is drawn. */
	public static void updateStockSprites() {
		showStock(0, 0);
	}

	/** Turns the hand's cards to the side the hand shows them (face up for the human hand). */
	public static void flipHandCards(IPlayerHand hand, IAnimationCallBack callBack) {
		hand.update();
		Deck cards = hand.getCards();
		for (int i = 0; i < cards.numCards; i++) {
			CardSpriteManager.show(cards.get(i));
		}
		wait(true, callBack);
	}

	/** Adds the stock's top n cards to the hand, face down, without taking them out of the stock. */
	public static void dealToPlayer(IPlayerHand hand, int n, IAnimationCallBack callBack) {
		Deck dealt = new Deck();
		for (int i = 0; i < n && i < stock.numCards; i++) {
			dealt.addBottom(stock.get(i));
		}
		showStock(0, 0);
		hand.add(dealt);
		hand.update();
		CardSpriteManager.setFaceUp(dealt, false);
		float duration = Math.min(AnimationSpeed.cardMove, AnimationSpeed.dealMove);
		Deck cards = hand.getCards();
		for (int i = 0; i < cards.numCards; i++) {
			moveCard(cards.get(i), duration);
		}
		showStock(dealt.numCards, 0);
		wait(duration, callBack);
	}

	/** Turns the stock's top card face up. */
	public static void flipStockCard(IAnimationCallBack callBack) {
		Card top = stock.getTop();
		if (top != null) {
			CardSpriteManager.setFaceUp(new Deck(top), true);
			showStock(0, 0);
		}
		wait(true, callBack);
	}

	/** Gathers the stock at this place (the shuffle), then calls back. */
	public static void shuffleAll(float x, float y, float rot, IAnimationCallBack callBack) {
		stockX = x;
		stockY = y;
		stockRot = rot;
		showStock(0, 0);
		wait(true, callBack);
	}

	/** Shows the two stock cards from this index at the stock. */
	private static void showStock(int from, float duration) {
		for (int i = from; i < from + 2 && i < stock.numCards; i++) {
			Card card = stock.get(i);
			card.toX = stockX;
			card.toY = stockY;
			card.toRot = stockRot;
			moveCard(card, duration);
		}
	}

	private static void moveCards(Deck cards, boolean animated) {
		for (int i = 0; i < cards.numCards; i++) {
			moveCard(cards.get(i), animated ? AnimationSpeed.cardMove : 0);
		}
	}

	/** Shows the card and moves its sprite to the card's target. */
	private static void moveCard(Card card, float duration) {
		boolean hidden = CardSpriteManager.current(card) == null;
		Sprite sprite = CardSpriteManager.show(card);
		if (sprite == null) {
			return;
		}
		if (hidden) {
			sprite.setPosition(stockX, stockY);
			sprite.setRotation(stockRot);
		}
		synchronized (moves) {
			moves.remove(sprite);
			if (duration <= 0) {
				sprite.setPosition(card.toX, card.toY);
				sprite.setRotation(card.toRot);
				return;
			}
			Move move = new Move();
			move.fromX = sprite.getX();
			move.fromY = sprite.getY();
			// The short way round.
			move.fromRot = sprite.getRotation();
			while (card.toRot - move.fromRot > 180) {
				move.fromRot += 360;
			}
			while (card.toRot - move.fromRot < -180) {
				move.fromRot -= 360;
			}
			move.toX = card.toX;
			move.toY = card.toY;
			move.toRot = card.toRot;
			move.duration = duration;
			moves.put(sprite, move);
		}
	}

	private static void wait(boolean animated, IAnimationCallBack callBack) {
		wait(animated ? AnimationSpeed.cardMove : 0, callBack);
	}

	/** The callback is called once this time has passed (on the next update at the soonest). */
	private static void wait(float time, IAnimationCallBack callBack) {
		if (callBack != null) {
			Wait wait = new Wait();
			wait.callBack = callBack;
			wait.time = time;
			synchronized (moves) {
				waits.add(wait);
			}
		}
	}
}
