package com.galrelio.canasta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.galrelio.canasta.ai.AIManager;
import com.riva.library.cards.Deck;
import com.riva.library.cards.hands.IPlayerHand;
import com.riva.library.cards.melds.MeldSprite;
import com.riva.library.cards.melds.MeldsOnTable;

import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the game screen as Android does and drives its looper, its touches and its state. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<Canasta> controller;
	protected Canasta game;

	/** An AI still thinking on its own thread would report to the next test's game: let it finish. */
	@After
	public void letTheAiFinishThinking() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().startsWith(AIManager.class.getPackage().getName() + ".")) {
					thread.join(10000);
					break;
				}
			}
		}
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Rules and interface settings as key, value pairs (String or Boolean), stored before the start. */
	protected static void settings(Object... keyValues) {
		SharedPreferences.Editor editor = prefs().edit().putString("speed", "fast");
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] instanceof Boolean) {
				editor.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
			} else {
				editor.putString((String) keyValues[i], (String) keyValues[i + 1]);
			}
		}
		editor.commit();
	}

	protected Canasta start() {
		controller = Robolectric.buildActivity(Canasta.class).setup();
		game = controller.get();
		return game;
	}

	protected void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the looper in small steps until the condition holds, for at most the given seconds. */
	protected void runUntil(String what, int seconds, BooleanSupplier condition) {
		for (int i = 0; i < seconds * 20; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			idle(50);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	protected <T> T field(String name) {
		return (T) ReflectionHelpers.getField(game, name);
	}

	protected void setField(String name, Object value) {
		ReflectionHelpers.setField(game, name, value);
	}

	protected boolean isHumanTurnReady() {
		return (boolean) field("hasGameStarted") && !(boolean) field("isDealing") && (int) field("turn") == 0
				&& (int) field("roundNum") > 0;
	}

	protected void waitForHumanTurn() {
		runUntil("the human's turn", 120, this::isHumanTurnReady);
		idle(1000);
	}

	protected IPlayerHand hand(int seat) {
		return ((IPlayerHand[]) field("players"))[seat];
	}

	protected Deck stock() {
		return field("deck");
	}

	protected MeldSprite discardPile() {
		return field("discardPile");
	}

	/** Every card of the table: stock, discard pile, hands and both sides' melds. */
	protected int cardsOnTable() {
		int count = stock().numCards + discardPile().meld.numCards;
		for (int i = 0; i < 4; i++) {
			count += hand(i).getNumCards();
		}
		for (String side : new String[] {"playerMelds", "rivalMelds"}) {
			for (MeldSprite meld : ((MeldsOnTable) field(side)).melds) {
				count += meld.meld.numCards;
			}
		}
		return count;
	}

	/** A tap on the game surface at the given camera position, as a player's finger gives it. */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(100);
	}

	protected void touch(int action, float x, float y) {
		RenderSurfaceView view = field("mRenderSurfaceView");
		float sx = view.getWidth() / (float) game.getEngine().getCamera().getWidth();
		float sy = view.getHeight() / (float) game.getEngine().getCamera().getHeight();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * sx, y * sy, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		idle(50);
	}
}
