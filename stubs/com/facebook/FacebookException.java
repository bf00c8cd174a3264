/* Stand-in for the sign-in SDK (not rebuilt): only the members the SDK's screens call. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
