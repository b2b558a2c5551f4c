package com.galrelio.installationStat.response;

/**
 * The installation audit's answer, read with Gson: {"success": true}.
 */
public class InstallationStatResponse {
	private boolean success;

	public boolean isSuccess() {
		return success;
	}
}
