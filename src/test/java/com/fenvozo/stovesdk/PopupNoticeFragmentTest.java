/*
 * Robolectric tests of the popup notice screen in two forms. The listed form walks a parcelled
 * notice list, one StoveActivity per notice; the manual form shows a single address. The tests
 * read the web view's last loaded address, because the page's script bridge answers by loading
 * javascript: addresses. They also check started Intents, stored preferences and reported
 * LaunchUIModel results. Helpers call the bridge by reflection and answer its sign-in request as
 * the sign-in activity would.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class PopupNoticeFragmentTest extends ScreenTest {
	/**
	 * Two notices, 7 and 8, are read into NoticeListInfo with StoveGson, just as server JSON would
	 * be.
	 */
	private static final String NOTICES = "[{\"notice_seq\":7,\"notice_url\":\"http://127.0.0.1/notice/7\"},"
			+ "{\"notice_seq\":8,\"notice_url\":\"http://127.0.0.1/notice/8\"}]";

	@After
	public void signOut() {
		// The sign-in token and the dev toast flag are static, so they are reset after every test
		// to keep them out of the next one.
		AccessToken.setCurrentAccessToken(null);
		StoveConfig.STOVE_FLAG_SHOW_LOG = false;
	}

	private static StoveActivity openManual() {
		Stove.setAccessToken(RuntimeEnvironment.getApplication(), TOKEN);
		return open(screen(StoveActivity.UI_POPUP_NOTICE).putExtra("isManual", "true")
				.putExtra("noticeUrl", "http://127.0.0.1/event"));
	}

	private static WebView webView(Activity activity) {
		return view(activity, "activity_popupnotice_webview");
	}

	/** Calls the page's _StoveJSBridge as the page's script does. */
	private static Object bridge(Activity activity, String method, String... args) throws Exception {
		Object bridge = shadowOf(webView(activity)).getJavascriptInterface("_StoveJSBridge");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		// getMethod finds the public method taking as many Strings as args, so invoke takes three
		// and invokeSync takes two.
		Method m = bridge.getClass().getMethod(method, types);
		// setAccessible lets the call reach the method even when the bridge's class itself is not
		// public.
		m.setAccessible(true);
		Object answer = m.invoke(bridge, (Object[]) args);
		// Idling the main looper runs work the bridge posted, such as loading the callback
		// address, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	private static void signInAnswers(Activity activity, int resultCode, Intent data) throws Exception {
		// With no current sign-in token, the bridge starts the sign-in activity. The test checks
		// its action and returns resultCode and data to the activity.
		bridge(activity, "invoke", "getFacebookAccessToken", "{}", "cb");
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginManager.ACTION_SIGN_IN, signIn.getAction());
		shadowOf(activity).receiveResult(signIn, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastPageCall(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void launchListShowsEachNoticeAndKeepsTheCheckedOnes() {
		StoveConfig.STOVE_FLAG_SHOW_LOG = true;
		Stove.setAccessToken(RuntimeEnvironment.getApplication(), TOKEN);
		ArrayList<NoticeListInfo> notices = new ArrayList<>(Arrays.asList(StoveGson.gson.fromJson(NOTICES, NoticeListInfo[].class)));
		StoveActivity first = open(screen(StoveActivity.UI_POPUP_NOTICE).putExtra("isManual", "false")
				.putParcelableArrayListExtra("notice_list", notices));

		assertEquals("http://127.0.0.1/notice/7", lastPageCall(first));
		assertEquals(TOKEN, shadowOf(webView(first)).getLastAdditionalHttpHeaders().get("Authorization"));
		CheckBox check = view(first, "activity_popupnotice_checkbox");
		// Clicks on the surrounding area toggle the box: on, off, then on again for the close
		// below.
		click(view(first, "activity_popupnotice_checkbox_area"));
		assertTrue(check.isChecked());
		click(view(first, "activity_popupnotice_checkbox_area"));
		assertFalse(check.isChecked());
		click(view(first, "activity_popupnotice_checkbox_area"));
		click(view(first, "activity_popupnotice_close"));

		// A checked close stores the time under popup_notice_time_7, ends this screen and starts
		// the next one, with nothing reported yet.
		assertTrue(StoveShare.get(first).contains(StoveShare.KEY_POPUP_NOTICE_TIME + "7"));
		assertTrue(first.isFinishing());
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(StoveActivity.UI_POPUP_NOTICE, next.getIntExtra(StoveActivity.EXTRA_UI_NUMBER, 0));
		assertTrue(results.isEmpty());

		// Closing the last notice reports to the game; because its box is unchecked, no time is
		// stored for 8.
		StoveActivity last = open(next);
		assertEquals("http://127.0.0.1/notice/8", lastPageCall(last));
		click(view(last, "activity_popupnotice_close"));
		assertFalse(StoveShare.get(last).contains(StoveShare.KEY_POPUP_NOTICE_TIME + "8"));
		LaunchUIModel result = (LaunchUIModel) results.get(0);
		assertEquals("req-1", result.getRequestId());
		assertEquals("Closed UI - 8", result.getMessage());
		assertEquals(8, result.getUiNumber());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Closed UI : 8"));
		assertTrue(last.isFinishing());
	}

	@Test
	public void manualPageGivesItsScriptTheSignInTokenAndReportsOnClose() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token"));
		StoveActivity activity = openManual();

		assertEquals("http://127.0.0.1/event", lastPageCall(activity));
		assertEquals(View.GONE, view(activity, "activity_popupnotice_checkbox_area").getVisibility());
		bridge(activity, "invoke", "getFacebookAccessToken", "{}", "cb1");
		// The answer is a javascript: call carrying the callback id, the error as JSON (here null)
		// and the token.
		assertEquals("javascript:StoveJSBridge.callback('cb1', 'null', 'fb-token')", lastPageCall(activity));
		// Once the page starts loading another address, the bridge no longer answers, so no
		// callback for cb2 is loaded.
		shadowOf(webView(activity)).getWebViewClient().onPageStarted(webView(activity), "https://other.example/", null);
		bridge(activity, "invoke", "getFacebookAccessToken", "{}", "cb2");
		assertFalse(lastPageCall(activity).contains("cb2"));

		click(view(activity, "activity_popupnotice_close"));
		LaunchUIModel result = (LaunchUIModel) results.get(0);
		assertEquals(0, result.getCode());
		assertEquals("Success", result.getMessage());
		assertEquals(9, result.getUiNumber());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bridgeAnswersEachWayTheSignInEnds() throws Exception {
		StoveActivity activity = openManual();

		signInAnswers(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "new-token"));
		assertEquals("javascript:StoveJSBridge.callback('cb', 'null', 'new-token')", lastPageCall(activity));

		// invokeSync returns its answer directly instead of loading a callback. Logout answers the
		// JSON null and clears the current token.
		assertEquals("null", bridge(activity, "invokeSync", "logoutFacebook", "{}"));
		assertNull(AccessToken.getCurrentAccessToken());

		signInAnswers(activity, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in sends the error as a JSON string and an empty token.
		assertEquals("javascript:StoveJSBridge.callback('cb', '\"User canceled.\"', '')", lastPageCall(activity));

		signInAnswers(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
		assertEquals("javascript:StoveJSBridge.callback('cb', '\"Facebook error -\\u003e denied\"', '')", lastPageCall(activity));
	}

	@Test
	public void linksLeaveThePageAsTheirSchemeSays() {
		StoveActivity activity = openManual();
		WebView webView = webView(activity);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Each row holds a link, the Intent action it should start and the address that Intent
		// should carry. palmpleweb and palmplewebs become http and https, tel uses ACTION_CALL,
		// and an intent: link opens its own scheme.
		String[][] links = {
				{"kakaolink://send?msg=1", Intent.ACTION_VIEW, "kakaolink://send?msg=1"},
				{"palmpleweb://example.org/a", Intent.ACTION_VIEW, "http://example.org/a"},
				{"palmplewebs://example.org/b", Intent.ACTION_VIEW, "https://example.org/b"},
				{"tel:0123", Intent.ACTION_CALL, "tel:0123"},
				{"market://details?id=game", Intent.ACTION_VIEW, "market://details?id=game"},
				{"intent://scan#Intent;scheme=zxing;end", Intent.ACTION_VIEW, "zxing://scan"},
				{"https://line.me/R/msg", Intent.ACTION_VIEW, "https://line.me/R/msg"}};
		for (String[] link : links) {
			// true means the web view does not load the link itself.
			assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(link[0], link[1], started.getAction());
			assertEquals(link[0], link[2], started.getDataString());
		}

		// The close link is handled in place, while a plain web address returns false and stays in
		// the web view. Neither starts an activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, "palmpleui://close"));
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/guideline"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noticeWithoutItsKindOnlyCloses() {
		// With no extras at all, the screen logs a parse error and finishes.
		StoveActivity activity = open(screen(StoveActivity.UI_POPUP_NOTICE));

		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("PopupNoticeFragment").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.equals("NoticeInfo Parsing Error.")));
	}
}
