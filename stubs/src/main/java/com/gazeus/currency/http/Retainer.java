// Replacement for the Gazeus currency HTTP retainer: a real POST of a url-encoded form with
// HttpURLConnection on a background thread, answered on the main thread.
package com.gazeus.currency.http;

public class Retainer {

	public interface RetainerListener {
		void onRetainResponse(String content);

		void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode);
	}

	/**
	 * POSTs params (an encoded form, see UrlParams) to the url. The listener gets the body on a
	 * 2xx answer, otherwise the failure.
	 */
	public void retain(String url, String params, final RetainerListener listener) {
		Fetcher.request(url, params, new Fetcher.FetcherListener() {
			@Override
			public void onFetchResponse(String content) {
				listener.onRetainResponse(content);
			}

			@Override
			public void onFetchFailed(Fetcher.HttpStatusCode httpStatusCode) {
				listener.onRetainFailed(httpStatusCode);
			}
		});
	}
}
