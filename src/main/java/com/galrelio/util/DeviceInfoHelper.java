package com.galrelio.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies the device by its Settings.Secure.ANDROID_ID.
 */
public enum DeviceInfoHelper {
	INSTANCE;

	private String deviceIdentifier;

	public void init(Context context) {
		deviceIdentifier = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Null before init.
	 */
	public String getDeviceIndentifier() {
		return deviceIdentifier;
	}
}
