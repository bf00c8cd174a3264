/* Stand-in for the sign-in SDK (not rebuilt): only the members the SDK's screens call. */
package com.facebook;

/** A signed-in player's token; the current one is set by a successful sign-in. */
public class AccessToken {
	private static AccessToken sCurrent;
	private final String token;

	/**
	 * Unlike the real class, takes only the token string.
	 */
	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		sCurrent = accessToken;
	}
}
