/*
 * Holds one static listener and forwards each result to it. Results sent while no listener is set
 * are dropped, not queued.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;

/** Hands every result of the SDK's screens to the one listener that the game registers. */
public class StoveNotifier {

	public interface StoveListener {
		void onLogin(LoginModel result);

		void onLaunchUI(LaunchUIModel result);
	}

	private static StoveListener sListener;

	public static void setListener(StoveListener listener) {
		// A new listener replaces the old one; null stops delivery.
		sListener = listener;
	}

	public static void notifyLogin(LoginModel result) {
		if (sListener != null) {
			sListener.onLogin(result);
		}
	}

	public static void notifyLogin(Context context, String requestId, int code, String message) {
		// Wraps the three fields in a LoginModel and goes through the same null check.
		notifyLogin(new LoginModel(requestId, code, message));
	}

	public static void notifyLaunchUI(LaunchUIModel result) {
		if (sListener != null) {
			sListener.onLaunchUI(result);
		}
	}
}
