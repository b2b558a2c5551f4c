// Stand-in for the Facebook SDK exception (unchecked, as in the SDK).
package com.facebook;

public class FacebookException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
