package com.galrelio.canasta;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The program's start on this host, not a test: Robolectric plays Android, creating the manifest's
 * application and the launcher activity (the main menu), presses Play and runs the main looper until
 * the human player's turn, printing the game's log. Run with: mvn -B test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.main_menu_play).performClick();
		Canasta game = Robolectric.buildActivity(Canasta.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		for (int i = 0; i < 6000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(1);
			boolean started = ReflectionHelpers.getField(game, "hasGameStarted");
			boolean dealing = ReflectionHelpers.getField(game, "isDealing");
			int turn = ReflectionHelpers.getField(game, "turn");
			if (started && !dealing && turn == 0 && (int) ReflectionHelpers.getField(game, "roundNum") > 0) {
				break;
			}
		}
		System.out.println("Canasta: your turn. Hand: " + ReflectionHelpers.<com.riva.library.cards.hands.IPlayerHand>getField(game, "humanPlayerHand").getCards());
	}
}
