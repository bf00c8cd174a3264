package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;

import org.junit.Test;

public class StoveActivityTest extends ScreenTest {

	@Test
	public void showsTheNamedScreenAndHandsItsResultToTheListener() {
		StoveActivity activity = open(screen(StoveActivity.UI_POPUP_NOTICE)
				.putExtra("isManual", "true").putExtra("noticeUrl", "http://127.0.0.1/notice"));

		assertTrue(activity.getFragmentManager().findFragmentById(view(activity, "palmple_container").getId())
				instanceof PopupNoticeFragment);

		activity.onBackPressed();
		LaunchUIModel result = (LaunchUIModel) results.get(0);
		assertEquals("req-1", result.getRequestId());
		assertEquals(9, result.getUiNumber());
		assertTrue(activity.isFinishing());
	}
}
