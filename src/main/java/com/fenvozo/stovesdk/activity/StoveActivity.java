/*
 * Hosts one SDK screen per launch. onCreate reads the screen number from the Intent, adds the
 * matching fragment to palmple_container, and finishes at once when the number is absent or
 * unknown. Back on the popup notice runs the notice's close instead of the default back handling.
 */
package com.fenvozo.stovesdk.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.fenvozo.stovesdk.fragment.ChangePasswdFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.TermsInSettingFragment;
import com.fenvozo.stovesdkcore.utils.S;

/**
 * The activity a game starts to open one of the SDK's screens: the Intent's PalmpleUI_Number
 * names the screen, and the screen reports its result through StoveNotifier.
 */
public class StoveActivity extends Activity {
	public static final String EXTRA_UI_NUMBER = "PalmpleUI_Number";
	/** The middle code of the terms screen's funnel events. */
	public static final String EXTRA_MIDDLE_CODE = "palmple_middlecode";

	public static final int UI_CHANGE_PASSWD = 11;
	public static final int UI_TERMS_IN_SETTING = 12;
	public static final int UI_POPUP_NOTICE = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(S.getLayoutId(this, "activity_stove"));
		// After recreation the FragmentManager has already restored the screen, so adding it again
		// would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}

		Fragment fragment;
		// A missing extra reads as -1, which no case matches, so the activity ends without showing
		// a screen.
		switch (getIntent().getIntExtra(EXTRA_UI_NUMBER, -1)) {
			case UI_CHANGE_PASSWD:
				fragment = new ChangePasswdFragment();
				// The password screen receives every Intent extra as its arguments.
				fragment.setArguments(getIntent().getExtras());
				break;
			case UI_TERMS_IN_SETTING:
				fragment = new TermsInSettingFragment(getIntent().getStringExtra(EXTRA_MIDDLE_CODE));
				break;
			case UI_POPUP_NOTICE:
				fragment = new PopupNoticeFragment();
				break;
			default:
				finish();
				return;
		}
		getFragmentManager().beginTransaction().add(S.getIdsId(this, "palmple_container"), fragment).commit();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getFragmentManager().findFragmentById(S.getIdsId(this, "palmple_container"));
		if (fragment instanceof PopupNoticeFragment) {
			// The notice's own close reports the result to the game.
			((PopupNoticeFragment) fragment).close();
		} else {
			super.onBackPressed();
		}
	}
}
