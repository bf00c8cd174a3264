/* Stand-in for the sign-in SDK (not rebuilt): only the members the SDK's screens call. */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	private static boolean sInitialized;

	/**
	 * Ignores its argument; the real call sets up the SDK from the application.
	 */
	public static void sdkInitialize(Context applicationContext) {
		sInitialized = true;
	}

	public static boolean isInitialized() {
		return sInitialized;
	}
}
