/*
 * Robolectric test of what the application sets up at start, of the tracker session following an
 * activity's start and stop, and of crash logging. Every check reads the shadow log, the default
 * preferences or a private field.
 */
package com.galrelio.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.bi.mobile_tracker.ANTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CanastaApplicationTest extends LocalHostTestBase {

	private static boolean logged(String tag, String text) {
		// True when any log line under the tag contains the text.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void appStartSetsUpTracksForegroundAndLogsCrashes() throws Exception {
		CanastaApplication app = (CanastaApplication) RuntimeEnvironment.getApplication();
		assertTrue(CanastaApplication.isGazeusBuild());
		assertTrue(logged("DBMTracker", "setup for com.gazeus.canasta"));
		assertTrue((Boolean) ReflectionHelpers.getField(AnalyticsManager.INSTANCE, "sessionStarted"));
		// The installation report ran: the install date is stored, the failed post (no server) counted.
		settleRequests();
		// The pending installation report is settled first, so its outcome is already in the
		// preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("instDateKey"));
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("instRetryKey", 0));

		// The tracker is stopped first, so the started flag checked below can only come from the
		// help screen's start.
		ANTracker.getInstance().stop();
		ActivityController<HelpScreen> screen = Robolectric.buildActivity(HelpScreen.class).setup();
		assertTrue((Boolean) ReflectionHelpers.getField(ANTracker.getInstance(), "started"));
		assertTrue(logged("DBMTracker", "app launch"));
		// Pausing and stopping the screen ends the tracker session again.
		screen.pause().stop();
		assertFalse((Boolean) ReflectionHelpers.getField(ANTracker.getInstance(), "started"));

		// The handler writes the exception's message to the log under the application's tag.
		app.uncaughtException(Thread.currentThread(), new IllegalStateException("table broke"));
		assertTrue(logged("Buraco Application", "table broke"));
	}
}
