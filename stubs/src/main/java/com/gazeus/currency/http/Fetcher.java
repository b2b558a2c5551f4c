// Replacement for the Gazeus currency HTTP fetcher: a real GET with HttpURLConnection on a
// background thread, answered on the main thread.
package com.gazeus.currency.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fetcher {

	private static final String TAG = "Fetcher";

	public interface FetcherListener {
		void onFetchResponse(String content);

		void onFetchFailed(HttpStatusCode httpStatusCode);
	}

	/**
	 * Why a request failed: no connection, or the HTTP status the server answered.
	 */
	public enum HttpStatusCode {
		CONNECTION_FAILED(0),
		BAD_REQUEST(400),
		UNAUTHORIZED(401),
		FORBIDDEN(403),
		NOT_FOUND(404),
		INTERNAL_SERVER_ERROR(500),
		SERVICE_UNAVAILABLE(503),
		/** Any other status. */
		UNKNOWN(-1);

		private final int code;

		HttpStatusCode(int code) {
			this.code = code;
		}

		/**
		 * The constant for an HTTP status; UNKNOWN for one not listed.
		 */
		public static HttpStatusCode fromCode(int code) {
			for (HttpStatusCode status : values()) {
				if (status.code == code) {
					return status;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * GETs the url. The listener gets the body on a 2xx answer, otherwise the failure.
	 */
	public void fetch(String url, FetcherListener listener) {
		request(url, null, listener);
	}

	/**
	 * GETs the url, or POSTs formBody as a url-encoded form when it is not null, on a new thread;
	 * the listener is called on the main thread.
	 */
	static void request(final String url, final String formBody, final FetcherListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				HttpStatusCode failure = HttpStatusCode.CONNECTION_FAILED;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (formBody != null) {
							connection.setRequestMethod("POST");
							connection.setDoOutput(true);
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							OutputStream out = connection.getOutputStream();
							out.write(formBody.getBytes("UTF-8"));
							out.close();
						}
						int status = connection.getResponseCode();
						if (status >= 200 && status < 300) {
							body = read(connection.getInputStream());
						} else {
							failure = HttpStatusCode.fromCode(status);
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					Log.w(TAG, "request to " + url + " failed", e);
				}
				final String content = body;
				final HttpStatusCode httpStatusCode = failure;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (content != null) {
							listener.onFetchResponse(content);
						} else {
							listener.onFetchFailed(httpStatusCode);
						}
					}
				});
			}
		}, TAG).start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
