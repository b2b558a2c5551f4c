/*
 * Tests the installation report that InstallationStatManager posts when the app starts. The
 * manager keeps three preferences: the install date, a retry count and a sent flag. The
 * application's own start leaves the retry count at 1 and the report unsent; nextStart then calls
 * registerAppStartup again and waits for its request, while a LocalServer answers the audit path.
 * The report is marked sent only on a 200 with success true. A 500 adds a retry, and a 200 with
 * success false changes neither value.
 */
package com.galrelio.installationStat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.galrelio.canasta.LocalHostTestBase;
import com.galrelio.util.DeviceInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application's own start (CanastaApplication.onCreate) is the first start here: its post
 * goes to a closed port and fails. Later starts call registerAppStartup as onCreate does.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationStatManagerTest extends LocalHostTestBase {

	private static final String AUDIT = "/rest/mobile/audit/installation";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private static Map<String, String> form(String request) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The recorded request line ends with the form body after its last space. Splitting with
		// -1 keeps empty values, and each value is URL-decoded as UTF-8.
		for (String pair : request.substring(request.lastIndexOf(' ') + 1).split("&")) {
			String[] nameValue = pair.split("=", -1);
			params.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
		}
		return params;
	}

	private void nextStart() throws InterruptedException {
		InstallationStatManager.INSTANCE.registerAppStartup(app);
		settleRequests();
	}

	@Test
	public void reportsTheInstallationUntilTheServerTakesIt() throws Exception {
		// Waits for the application's failed first post to finish before the preferences are read.
		settleRequests();
		String installDate = prefs.getString("instDateKey", null);
		// The stored date is text of the form dd/MM/yyyy HH:mm:ss, shown here by digit pattern.
		assertTrue(installDate.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(1, prefs.getInt("instRetryKey", 0));
		assertFalse(prefs.getBoolean("instSentKey", false));

		// Setting ANDROID_ID and initialising DeviceInfoHelper again makes the deviceId sent a
		// known value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		DeviceInfoHelper.INSTANCE.init(app);
		try (LocalServer server = new LocalServer()) {
			server.answer(AUDIT, 200, "{\"success\":true}");
			nextStart();
			assertEquals(1, server.requests.size());
			assertTrue(server.requests.get(0).startsWith("POST http://www.games.example" + AUDIT + " "));
			Map<String, String> expected = new LinkedHashMap<String, String>();
			expected.put("deviceId", "a1b2c3");
			// The date is sent as epoch milliseconds parsed from the stored text, so that text
			// must parse back through convertStringToDate.
			expected.put("date", String.valueOf(
					InstallationStatManager.INSTANCE.convertStringToDate(installDate).getTime()));
			// The count sent is the 1 left by the failed first start.
			expected.put("retries", "1");
			expected.put("appId", "canasta");
			assertEquals(expected, form(server.requests.get(0)));
			assertTrue(prefs.getBoolean("instSentKey", false));
			// Sending the report leaves the install date as it was.
			assertEquals(installDate, prefs.getString("instDateKey", null));

			// Once the report is marked sent, a later start posts nothing.
			nextStart();
			assertEquals(1, server.requests.size());
		}
	}

	@Test
	public void anErrorStatusCountsARetryAndAnotherAnswerChangesNothing() throws Exception {
		settleRequests();
		try (LocalServer server = new LocalServer()) {
			server.answer(AUDIT, 500, "");
			nextStart();
			assertEquals(2, prefs.getInt("instRetryKey", 0));

			server.answer(AUDIT, 200, "{\"success\":false}");
			nextStart();
			// The request carries 2, the count the 500 left, and the success false answer adds
			// nothing to it.
			assertEquals("2", form(server.requests.get(1)).get("retries"));
			assertEquals(2, prefs.getInt("instRetryKey", 0));
			assertFalse(prefs.getBoolean("instSentKey", false));
		}
	}
}
