/*
 * Opens the SDK's private preferences file and records, per notice, when the player chose not to
 * see it again.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's preferences, kept per app. */
public class StoveShare {
	private static final String PREFS = "stove_share";
	/**
	 * This is a prefix: the stored key is the prefix plus the notice's sequence, so notice 7 is
	 * kept under popup_notice_time_7.
	 */
	public static final String KEY_POPUP_NOTICE_TIME = "popup_notice_time_";

	public static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Keeps, for this notice, the time the player asked not to see it again. */
	public static void setPopupNoticeTime(Context context, String noticeSeq) {
		get(context).edit().putLong(KEY_POPUP_NOTICE_TIME + noticeSeq, System.currentTimeMillis()).apply();
	}
}
