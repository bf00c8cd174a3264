/*
 * Timing is per instance: clicks at 1000, 1300 and 1600 ms pass, drop and pass, because only
 * passed clicks reset the time.
 */
package com.fenvozo.stovesdkcore.view;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on to onSingleClick, unless it comes right after the last one it passed. */
public abstract class StoveSingleClickListener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;
	/**
	 * Starting at -500 lets the very first click through, since elapsedRealtime is never negative.
	 */
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	public abstract void onSingleClick(View v);

	@Override
	public final void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onSingleClick(v);
	}
}
