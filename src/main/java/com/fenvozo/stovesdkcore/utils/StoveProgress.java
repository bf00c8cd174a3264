/*
 * Keeps at most one dialog in a static field. createProgressBar first dismisses any earlier
 * dialog, then shows a new one unless the activity is null or finishing.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/** One progress dialog at a time, shown on the given activity. */
public class StoveProgress {
	private static ProgressDialog sDialog;

	public static void createProgressBar(Activity activity, boolean cancelable) {
		destroyProgressBar();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		sDialog = new ProgressDialog(activity);
		sDialog.setCancelable(cancelable);
		sDialog.show();
	}

	public static void destroyProgressBar() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}
}
