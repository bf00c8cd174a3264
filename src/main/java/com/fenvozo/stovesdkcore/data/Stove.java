/*
 * Keeps the access token in StoveShare's preferences, where it outlives the process. The foreign
 * flag lives only in a static field, so it starts at "N" again in every new process.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;

/** The signed-in player: the access token, kept per app, and the foreign flag of the sign-in. */
public class Stove {
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static String sForeignYn = "N";

	/** Called by the sign-in step. */
	public static void setAccessToken(Context context, String accessToken) {
		// apply writes to disk in the background, but the new value can be read back at once.
		StoveShare.get(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
	}

	public static String getAccessToken(Context context) {
		// Returns null before any sign-in and after logout.
		return StoveShare.get(context).getString(KEY_ACCESS_TOKEN, null);
	}

	public static void logout(Context context) {
		StoveShare.get(context).edit().remove(KEY_ACCESS_TOKEN).apply();
	}

	/** Called by the sign-in step: "Y" when the player signed in from abroad. */
	public static void setForeignYn(String foreignYn) {
		sForeignYn = foreignYn;
	}

	public static String getForeignYn() {
		return sForeignYn;
	}
}
