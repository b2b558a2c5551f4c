/*
 * Checks that the launcher intent opens MainMenu, that bringing the menu up requests the
 * cross-promotion campaign, and that each menu button opens its screen or the invite dialog. The
 * campaign request goes to a LocalServer reached through the proxy. That server lives only inside
 * the try block, so closing it restores the earlier proxy port before any button is pressed.
 */
package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galrelio.crosspromotion.CrossPromotionManager;
import com.galrelio.invitefriends.InviteFriendsDialog;
import com.galrelio.library.gamestats.GameStatsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends LocalHostTestBase {

	@Test
	public void launcherMenuStartsEachScreenAndAsksForCrossPromotionOnResume() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(MainMenu.class.getName(),
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		// A new process: the campaign was never asked for.
		ReflectionHelpers.setField(CrossPromotionManager.INSTANCE, "lastTimeConfigWasUpdated", 0L);
		// Declared outside the try so the same activity stays usable for the button checks after
		// the server closes.
		MainMenu menu;
		try (LocalServer server = new LocalServer()) {
			menu = Robolectric.buildActivity(MainMenu.class).setup().get();
			// Waits until no thread named Fetcher is alive, then runs what they posted; without it
			// the count below could run before the request is recorded.
			settleRequests();
			// The server records each request as "METHOD uri body", so this substring match
			// accepts any query after the question mark, and more than one request also passes.
			assertTrue(server.count("GET http://www.crosspromo.example/site/crosspromotion/getCampaign?") > 0);
		}

		// The two arrays are paired by index, so a new button needs its expected screen at the
		// same position.
		int[] buttons = {R.id.main_menu_play, R.id.main_menu_rules, R.id.main_menu_stats, R.id.main_menu_privacy_policy};
		Class<?>[] screens = {Canasta.class, PreferenceRules.class, GameStatsActivity.class, PrivacyPolicyActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity its own click started.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		menu.findViewById(R.id.main_menu_invite_friends).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is added by a fragment transaction, so it must be executed before
		// findFragmentByTag can see it.
		menu.getSupportFragmentManager().executePendingTransactions();
		assertTrue(((InviteFriendsDialog) menu.getSupportFragmentManager().findFragmentByTag("fragment_invite_friends"))
				.getDialog().isShowing());
	}
}
