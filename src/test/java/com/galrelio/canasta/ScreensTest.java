/*
 * Each test builds one screen with Robolectric and checks it through its views, its preferences or
 * the log. The two settings tests share checkSettingsScreen, which compares what the static
 * getters read from the application context with the values shown and then changed on the screen.
 * The banner tests drive BannerActivity through its static bannerType and AdManagerEvents posts.
 */
package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gazeus.smartads.AdManagerEvents;
import com.gazeus.smartads.adremote.data.Types;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The screens started by intent: help, the two settings screens, the privacy policy and the
 * full-screen ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends LocalHostTestBase {

	@After
	public void noBannerType() {
		// bannerType is static, so clearing it after each test stops one test's value from
		// reaching the next.
		BannerActivity.bannerType = null;
	}

	private static void assertFullScreen(Activity screen) {
		// Tests the single FLAG_FULLSCREEN bit, so other window flags do not matter.
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void helpShowsTheHelpTextFullScreen() {
		HelpScreen help = Robolectric.buildActivity(HelpScreen.class).setup().get();
		// android.R.id.content holds the set content view; its first child is expected to be a
		// ScrollView wrapping a single TextView.
		View content = ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof ScrollView);
		String text = ((TextView) ((ScrollView) content).getChildAt(0)).getText().toString();
		assertTrue(text.startsWith("Canasta is played with two decks"));
		assertFullScreen(help);
	}

	@Test
	public void ruleSettingsAreWhatTheGameReads() {
		// A LinkedHashMap keeps insertion order, so the list built by read lines up index by index
		// with the defaults list below.
		Map<String, Function<Context, Object>> getters = new LinkedHashMap<String, Function<Context, Object>>();
		getters.put("num_players", PreferenceRules::getNumPlayers);
		getters.put("dir_clock", PreferenceRules::getDirClockwise);
		getters.put("difficult", PreferenceRules::getDifficult);
		getters.put("total_points", PreferenceRules::getTotalPoints);
		getters.put("num_hand_cards", PreferenceRules::getNumHandCards);
		getters.put("go_out_cond", PreferenceRules::getGoingOutCondition);
		getters.put("draw_two", PreferenceRules::getDrawTwo);
		getters.put("initial_frozen", PreferenceRules::getInitialFrozen);
		getters.put("add_top_completed_canasta", PreferenceRules::getAddTopCompletedCanasta);
		checkSettingsScreen(PreferenceRules.class, getters,
				Arrays.asList("4", true, "hard", "5000", "11", "one", false, true, true));
	}

	@Test
	public void interfaceSettingsAreWhatTheGameReads() {
		Map<String, Function<Context, Object>> getters = new LinkedHashMap<String, Function<Context, Object>>();
		getters.put("speed", PreferenceInterface::getSpeed);
		getters.put("show_hints", PreferenceInterface::getShowHints);
		getters.put("show_startup_tips", PreferenceInterface::getShowStartupTips);
		getters.put("show_meld_area", PreferenceInterface::getShowMeldArea);
		getters.put("show_melded_points", PreferenceInterface::getShowMeldedPoints);
		getters.put("meld_type", PreferenceInterface::getMeldType);
		getters.put("deck_1", PreferenceInterface::getDeck1);
		getters.put("deck_2", PreferenceInterface::getDeck2);
		getters.put("bkg", PreferenceInterface::getBkg);
		checkSettingsScreen(PreferenceInterface.class, getters,
				Arrays.asList("normal", true, true, true, true, false, "r1", "b1", "bkg4"));
	}

	/**
	 * The getters give their defaults with nothing stored and still after the screen shows (its
	 * own defaults agree); every key has a preference on the screen, and a value changed there is
	 * what the getter returns.
	 */
	private static void checkSettingsScreen(Class<? extends PreferenceActivity> type,
			Map<String, Function<Context, Object>> getters, List<Object> defaults) {
		Context app = RuntimeEnvironment.getApplication();
		// Reads the getters before the screen exists, so these values come from the getters alone.
		assertEquals(defaults, read(getters, app));
		PreferenceActivity screen = Robolectric.buildActivity(type).setup().get();
		assertFullScreen(screen);
		// The same values must hold after the screen is created, so the screen's own defaults have
		// to agree with the getters'.
		assertEquals(defaults, read(getters, app));

		List<Object> changed = new ArrayList<Object>();
		for (String key : getters.keySet()) {
			// A key that has no preference on the screen gives null, which takes the list branch
			// and fails at getEntryValues.
			Preference preference = screen.findPreference(key);
			if (preference instanceof CheckBoxPreference) {
				CheckBoxPreference box = (CheckBoxPreference) preference;
				// Flips the box and records its new state as the value the getter must now return.
				box.setChecked(!box.isChecked());
				changed.add(box.isChecked());
			} else {
				ListPreference list = (ListPreference) preference;
				CharSequence[] values = list.getEntryValues();
				// Takes the first entry value unless it is the current one, and then takes the
				// second, so every list needs at least two values. With values {"2", "4"} and "2"
				// current, "4" is chosen.
				String other = (values[0].equals(list.getValue()) ? values[1] : values[0]).toString();
				list.setValue(other);
				changed.add(other);
			}
		}
		// Compared with equals, so each getter must return the stored value in the same type:
		// Boolean for boxes and String for lists.
		assertEquals(changed, read(getters, app));
	}

	private static List<Object> read(Map<String, Function<Context, Object>> getters, Context context) {
		return getters.values().stream().map(getter -> getter.apply(context)).collect(Collectors.toList());
	}

	@Test
	public void privacyPolicyLoadsThePolicyAndHidesOnFinishOrError() {
		PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
		WebView web = (WebView) policy.findViewById(R.id.webView);
		ShadowWebView shadowWeb = shadowOf(web);
		String url = "http://www.games-portal.example/site/privacy/mobile/canasta";
		assertEquals(url, shadowWeb.getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertFullScreen(policy);

		View loading = policy.findViewById(R.id.loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// Calls the client's callback directly, as if the page had finished loading: the spinner
		// hides and the web view shows.
		shadowWeb.getWebViewClient().onPageFinished(web, url);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// The error callback must hide the web view even after a finished load.
		shadowWeb.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
		assertEquals(View.INVISIBLE, web.getVisibility());
	}

	@Test
	public void bannerAsksForItsAdAndClosesWhenNoneWillShow() {
		// Set before the activity is built, so every lifecycle step sees it.
		BannerActivity.bannerType = Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND;
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		// Runs the work posted during setup, including the answer that no ad will show, before the
		// log and finish checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("SmartAds").stream()
				.anyMatch(item -> item.msg.equals("no ad to show: end match single player")));
		assertTrue(banner.isFinishing());
	}

	@Test
	public void bannerClosesWhenTheAdIsDismissedOrWithoutType() {
		// Resumed, the stand-in's answer (no ad) not yet run.
		BannerActivity.bannerType = Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME;
		// Built step by step without idling the looper, so work posted while the activity starts
		// has not run before the events below.
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).create().start().resume().get();
		HashMap<String, Object> willShow = new HashMap<String, Object>();
		willShow.put("willShow", true);
		// A ready event with willShow true must leave the activity open; only the dismiss event
		// below closes it.
		AdManagerEvents.postEvent("konReadyToPresent", willShow);
		assertFalse(banner.isFinishing());
		AdManagerEvents.postEvent("konDismissScreen", new HashMap<String, Object>());
		assertTrue(banner.isFinishing());

		BannerActivity.bannerType = null;
		// With no banner type, the activity finishes during setup.
		assertTrue(Robolectric.buildActivity(BannerActivity.class).setup().get().isFinishing());
	}
}
