// Replacement for the Gazeus currency URL parameters: builds a url-encoded form
// (name=value pairs joined with &).
package com.gazeus.currency.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParams {

	private final StringBuilder params = new StringBuilder();

	/**
	 * A null value is sent as an empty one.
	 */
	public void addParam(String name, String value) {
		if (params.length() > 0) {
			params.append('&');
		}
		params.append(encode(name)).append('=').append(encode(value == null ? "" : value));
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return params.toString();
	}
}
