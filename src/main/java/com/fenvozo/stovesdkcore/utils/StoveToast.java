/*
 * The toast text is the kind, the code in parentheses, then the message: kind "Login", code -1 and
 * message "Fail" show "Login (-1) Fail".
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

/** Toasts for the game's developer, shown only while StoveConfig.STOVE_FLAG_SHOW_LOG is on. */
public class StoveToast {

	public static void showDevToast(Context context, String kind, int code, String message) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Toast.makeText(context, kind + " (" + code + ") " + message, Toast.LENGTH_SHORT).show();
		}
	}
}
