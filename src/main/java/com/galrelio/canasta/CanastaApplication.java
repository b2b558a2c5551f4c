/*
 * Sets up tracking, logging, analytics, install statistics and the update check once at process
 * start. It then keeps the trackers in step with the app's lifecycle. The Adjust session follows
 * each activity's pause and resume. Tracker start, stop and launch counting follow the foreground
 * and background changes that GamesApplication reports. Crashes are logged to SCLogger, and the
 * process is then killed after a delay.
 */
package com.galrelio.canasta;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.gazeus.dbmtracker.DBMTracker;
import com.gazeus.gamesapplication.GamesApplication;
import com.gazeus.gamesapplication.helper.GamesApplicationInformationHelper;
import com.gazeus.logger.Logger;
import com.gazeus.smartads.helper.SmartAdsInformationHelper;
import com.gazeus.smartconsole.SCLogger;
import com.gazeus.smartconsole.SmartConsole;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.bi.mobile_tracker.ANTracker;
import com.galrelio.installationStat.InstallationStatManager;
import com.galrelio.util.DeviceInfoHelper;
import com.galrelio.versionControl.AppUpdateManager;

import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

public class CanastaApplication extends GamesApplication {

	/**
	 * Cached from a boolean resource in onCreate; any read before onCreate sees false.
	 */
	private static boolean isGazeusBuild = false;

	public static boolean isGazeusBuild() {
		return isGazeusBuild;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		isGazeusBuild = getResources().getBoolean(R.bool.isGazeusBuild);

		ANTracker.setupAdjust(this);

		DBMTracker.createInstance(this);
		// createInstance must run first, because instance() is used here and again in
		// onBecameForeground.
		DBMTracker.instance().setup("com.gazeus.canasta", getString(R.string.dbm_install_token),
				getString(R.string.dbm_open_token));

		Logger.create(this, SmartAdsInformationHelper.getLibName());

		SmartConsole.instance().setAppContext(this);
		GamesApplicationInformationHelper.instance().setLogEnabled(BuildConfig.DEBUG);
		// SmartAds logging is on in every build, while the GamesApplication helper logs only when
		// BuildConfig.DEBUG is true.
		SmartAdsInformationHelper.instance().setLogEnabled(true);

		DeviceInfoHelper.INSTANCE.init(this);

		AnalyticsManager.INSTANCE.init(this);

		// Registers the application startup
		InstallationStatManager.INSTANCE.registerAppStartup(this);

		AppUpdateManager.INSTANCE.checkLatestVersion(this);

		// Starts the debug console server only when the QA host resolves
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs off the main thread because name lookup is network I/O. If the
					// name does not resolve, an exception goes to the catch block and the server
					// is not started.
					InetAddress address = InetAddress.getByName("qa-environment.example");
					String addressAsString = address.getHostAddress();
					if (addressAsString != null) {
						SmartConsole.instance().startServer();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The failure is printed and reported to Crashlytics rather than rethrown.
					Crashlytics.logException(e);
				}
			}
		});
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		SCLogger.instance().log("Buraco Application",
				"The application crashed with exception: \n" + Log.getStackTraceString(ex));

		SCLogger.instance().log("Buraco Application", "Please report this log to developer now! :)");

		// The kill runs on the Timer's thread 4 * 1000 = 4000 ms after the messages are logged,
		// not at once.
		new Timer().schedule(new TimerTask() {
			public void run() {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}, 4 * 1000);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		super.onActivityPaused(activity);
		// Adjust pauses and resumes per activity, while ANTracker start and stop below follow
		// whole-app foreground changes.
		ANTracker.pauseAdjust();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
		ANTracker.resumeAdjust();
	}

	@Override
	protected void onBecameForeground() {
		super.onBecameForeground();
		ANTracker.getInstance().start(this);
		// Every return to the foreground counts as a launch, not only the first process start.
		DBMTracker.instance().trackAppLaunch();
	}

	@Override
	protected void onBecameBackground() {
		super.onBecameBackground();
		ANTracker.getInstance().stop();
	}
}
