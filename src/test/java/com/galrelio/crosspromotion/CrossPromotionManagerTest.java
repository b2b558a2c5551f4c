/*
 * Exercises the CrossPromotionManager singleton under Robolectric, with a LocalServer answering
 * the campaign request and the banner image. The manager is an enum instance that outlives each
 * test. newProcess therefore resets its private fields by reflection before every test, and again
 * within a test to mimic a new app start, while SharedPreferences keep the saved campaign and view
 * count across these restarts. The tests call init or checkAndShowOnActivity, wait with
 * settleRequests and idleUntil, and then inspect the private popupBanner and savedConfigData
 * fields along with the preferences.
 */
package com.galrelio.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.galrelio.canasta.LocalHostTestBase;
import com.galrelio.crosspromotion.request.CrossPromotionConfigData;
import com.gazeus.canasta.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionManagerTest extends LocalHostTestBase {

	/**
	 * CAMPAIGN and IMAGE are the paths the server answers; KEPT and VISUALIZATIONS are the
	 * preference keys the manager writes, as the assertions show.
	 */
	private static final String CAMPAIGN = "/site/crosspromotion/getCampaign";
	private static final String IMAGE = "/banner.png";
	private static final String LINK = "http://store.example/details?id=other.game";
	private static final String KEPT = "cpSavedConfigDataKey";
	private static final String VISUALIZATIONS = "cpSavedNumVisualizations";
	private static final CrossPromotionManager MANAGER = CrossPromotionManager.INSTANCE;

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** The manager is a process-wide enum: start each test (and each "new process") fresh. */
	@Before
	public void newProcess() {
		// These names must match the manager's private fields exactly, or the reset fails at run
		// time.
		ReflectionHelpers.setField(MANAGER, "isFirstTime", true);
		ReflectionHelpers.setField(MANAGER, "popupBanner", null);
		ReflectionHelpers.setField(MANAGER, "savedConfigData", null);
		ReflectionHelpers.setField(MANAGER, "lastTimeConfigWasUpdated", 0L);
		ReflectionHelpers.setField(MANAGER, "numVisualizations", 0);
	}

	/**
	 * Builds the campaign JSON by concatenation. The image URL's path is IMAGE, the path
	 * serverWithImage answers.
	 */
	private static String campaign(String type, int id, int maxVisualization, int displayInterval) {
		return "{\"maxVisualization\":" + maxVisualization + ",\"campaignId\":" + id
				+ ",\"crossPromotionTypeEnum\":\"" + type + "\",\"displayInterval\":" + displayInterval
				+ ",\"crossPromotionValue\":\"" + LINK + "\",\"imageURL\":\"http://img.crosspromo.example" + IMAGE + "\"}";
	}

	private static LocalServer serverWithImage() throws Exception {
		LocalServer server = new LocalServer();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4x2 PNG, so decoding the answer yields a bitmap.
		Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.answer(IMAGE, 200, png.toByteArray());
		return server;
	}

	/** The banner kept for the campaign, once its image and link are loaded. */
	private static CrossPromotionBannerDialog loadedBanner() throws InterruptedException {
		// Lets the campaign request finish, then idles until the image load has set popupBanner. A
		// banner exists only after its image has loaded.
		settleRequests();
		idleUntil(() -> ReflectionHelpers.getField(MANAGER, "popupBanner") != null);
		return ReflectionHelpers.getField(MANAGER, "popupBanner");
	}

	private static CrossPromotionBannerDialog shownOn(FragmentActivity host) {
		// Idling the looper and running pending transactions makes a shown dialog fragment
		// findable by its tag; otherwise the lookup returns null.
		shadowOf(Looper.getMainLooper()).idle();
		host.getSupportFragmentManager().executePendingTransactions();
		return (CrossPromotionBannerDialog) host.getSupportFragmentManager().findFragmentByTag("fragment_crosspromotion");
	}

	@Test
	public void keepsADirectLinkCampaignAndDropsAnother() throws Exception {
		try (LocalServer server = serverWithImage()) {
			server.answer(CAMPAIGN, 200, campaign("DIRECT_LINK", 7, 3, 0));
			MANAGER.init(app);
			CrossPromotionBannerDialog banner = loadedBanner();
			// Exactly one campaign request, carrying the application name and the device language.
			assertEquals(1, server.count("GET http://www.crosspromo.example" + CAMPAIGN
					+ "?applicationName=canasta&locale=" + Locale.getDefault().getLanguage() + " "));
			assertEquals(LINK, ReflectionHelpers.getField(banner, "clickURL"));
			assertNotNull(ReflectionHelpers.getField(banner, "imageBitmap"));
			// The kept campaign is stored as Gson JSON under KEPT.
			CrossPromotionConfigData kept = new Gson().fromJson(prefs.getString(KEPT, null), CrossPromotionConfigData.class);
			assertEquals(7, kept.getCampaignId());
			assertEquals(LINK, kept.getCrossPromotionValue());

			// Next process: an error page for an answer leaves the kept campaign.
			newProcess();
			// A non-JSON answer leaves the kept campaign both in memory and in the preferences.
			server.answer(CAMPAIGN, 200, "<html>Service unavailable</html>");
			MANAGER.init(app);
			settleRequests();
			assertEquals(7, ((CrossPromotionConfigData) ReflectionHelpers.getField(MANAGER, "savedConfigData")).getCampaignId());
			assertNotNull(prefs.getString(KEPT, null));

			// Next process: the kept campaign is loaded at once; the current one is another type.
			newProcess();
			// Two views are recorded before the reset, so the 0 asserted below shows that dropping
			// the campaign clears the count.
			prefs.edit().putInt(VISUALIZATIONS, 2).commit();
			server.answer(CAMPAIGN, 200, campaign("POPUP", 8, 3, 0));
			MANAGER.init(app);
			// Checked before settling: init loads the kept campaign 7 from the preferences
			// straight away.
			assertEquals(7, ((CrossPromotionConfigData) ReflectionHelpers.getField(MANAGER, "savedConfigData")).getCampaignId());
			settleRequests();
			// When the answer is a POPUP campaign, the kept campaign is removed, no banner is
			// built and the view count goes back to 0.
			assertNull(prefs.getString(KEPT, null));
			assertNull(ReflectionHelpers.getField(MANAGER, "popupBanner"));
			assertEquals(0, prefs.getInt(VISUALIZATIONS, -1));
		}
	}

	@Test
	public void keepsAndShowsNoBannerWhoseImageCannotBeLoaded() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		try (LocalServer server = new LocalServer()) {
			server.answer(CAMPAIGN, 200, campaign("DIRECT_LINK", 7, 3, 0));
			// The server is given no answer for IMAGE, so loading the banner image fails.
			MANAGER.checkAndShowOnActivity(host);
			settleRequests();
			// Waits until the image request has reached the server before checking again.
			idleUntil(() -> server.count(IMAGE) > 0);
			MANAGER.checkAndShowOnActivity(host);
			assertNull(shownOn(host));
			assertNull(ReflectionHelpers.getField(MANAGER, "popupBanner"));
		}
	}

	@Test
	public void showsTheBannerOnlyWhenAllowedAndCountsIt() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		try (LocalServer server = serverWithImage()) {
			// At most one view, every day.
			server.answer(CAMPAIGN, 200, campaign("DIRECT_LINK", 7, 1, 0));
			MANAGER.checkAndShowOnActivity(host);
			CrossPromotionBannerDialog banner = loadedBanner();
			// The first call only starts loading, so nothing is shown yet.
			assertNull(shownOn(host));

			// With no active network, the loaded banner is not shown.
			shadowOf(connectivity).setActiveNetworkInfo(null);
			MANAGER.checkAndShowOnActivity(host);
			assertNull(shownOn(host));

			shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// Once a connected network exists, the banner is shown and the view count goes to 1.
			MANAGER.checkAndShowOnActivity(host);
			assertSame(banner, shownOn(host));
			assertEquals(1, prefs.getInt(VISUALIZATIONS, 0));

			// A click on the banner starts an ACTION_VIEW intent for the campaign link.
			banner.getView().findViewById(R.id.crosspromotion_banner).performClick();
			Intent opened = shadowOf(host).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(Uri.parse(LINK), opened.getData());

			Dialog dialog = banner.getDialog();
			// Close dismisses the dialog and removes the fragment.
			banner.getView().findViewById(R.id.crosspromotion_close).performClick();
			assertFalse(dialog.isShowing());
			assertNull(shownOn(host));

			// The one allowed view is used up, so nothing is shown.
			MANAGER.checkAndShowOnActivity(host);
			assertNull(shownOn(host));

			// Next process, a campaign shown at most every other day: shown today, so not again.
			newProcess();
			// Campaign 9 allows five views, and it replaces the kept campaign 7 once the requests
			// settle.
			server.answer(CAMPAIGN, 200, campaign("DIRECT_LINK", 9, 5, 2));
			MANAGER.checkAndShowOnActivity(host);
			settleRequests();
			assertEquals(9, ((CrossPromotionConfigData) ReflectionHelpers.getField(MANAGER, "savedConfigData")).getCampaignId());
			MANAGER.checkAndShowOnActivity(host);
			assertNull(shownOn(host));
		}
	}
}
