/*
 * Gives each SDK screen three helpers: ending its host activity, swapping in another screen that
 * back can undo, and squaring a view to the screen.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/** The base of the SDK's screens, each shown in StoveActivity. */
public class StoveCoreFragment extends Fragment {

	/** Ends the activity that shows this screen. */
	public void finish() {
		Activity activity = getActivity();
		// getActivity returns null once the fragment is detached, so a late call does nothing.
		if (activity != null) {
			activity.finish();
		}
	}

	/** Shows fragment in the container instead, and goes back to this screen on back. */
	public void replaceFragment(int containerId, Fragment fragment, String backStackName) {
		getFragmentManager().beginTransaction()
				.replace(containerId, fragment)
				.addToBackStack(backStackName)
				.commit();
	}

	/** Makes view a square of the screen's shorter side, centred in its FrameLayout. */
	public void setHomeLayoutSize(View view) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Example: a 1080 by 1920 screen makes the view 1080 by 1080, in either orientation.
		int side = Math.min(metrics.widthPixels, metrics.heightPixels);
		view.setLayoutParams(new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
	}
}
