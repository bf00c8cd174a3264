/*
 * Tests StoveActivity's routing. A UI number shows its fragment, and back hands the listener a
 * LaunchUIModel carrying the intent's request id and UI number. A screen left before the server
 * answers must not fail when the answer arrives.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	@Test
	public void screensLeftBeforeTheServerAnswersDropTheAnswer() throws Exception {
		startServer("Y", TOKEN);
		Stove.setAccessToken(RuntimeEnvironment.getApplication(), TOKEN);
		// create without resume and then destroy, so both screens send their request and are gone
		// before any answer comes back.
		Robolectric.buildActivity(StoveActivity.class, screen(StoveActivity.UI_CHANGE_PASSWD)).create().destroy();
		Robolectric.buildActivity(StoveActivity.class, screen(StoveActivity.UI_TERMS_IN_SETTING)).create().destroy();
		waitForProgress();
		// The sleep lets late answers arrive, and waitUntil(() -> true) idles the looper once to
		// deliver them to the destroyed screens; the test passes if nothing throws.
		Thread.sleep(300);
		waitUntil(() -> true);
	}
}
