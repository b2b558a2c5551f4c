/*
 * Checks that the update check shows a toast only for a higher version code: with no server
 * nothing is shown, a reply of 49 shows nothing and 50 shows the notice. Each checkLatestVersion
 * call is followed by settleRequests, so the request and its answer finish before the toast is
 * read.
 */
package com.galrelio.versionControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galrelio.canasta.LocalHostTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest extends LocalHostTestBase {

	private static final String LATEST = "/rest/mobile/version/latest";

	@Test
	public void onlyANewerVersionIsTold() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The check at app start failed (no server): nothing is told.
		settleRequests();
		assertNull(ShadowToast.getLatestToast());

		try (LocalServer server = new LocalServer()) {
			server.answer(LATEST, 200, "{\"versionCode\":49}");
			AppUpdateManager.INSTANCE.checkLatestVersion(app);
			settleRequests();
			// Only the first recorded request is checked, and it must carry appId=canasta on the
			// latest-version path.
			assertEquals("GET http://www.games.example" + LATEST + "?appId=canasta ", server.requests.get(0));
			assertNull(ShadowToast.getLatestToast());

			server.answer(LATEST, 200, "{\"versionCode\":50}");
			AppUpdateManager.INSTANCE.checkLatestVersion(app);
			settleRequests();
			assertEquals("A new version of Canasta is available.", ShadowToast.getTextOfLatestToast());
		}
	}
}
