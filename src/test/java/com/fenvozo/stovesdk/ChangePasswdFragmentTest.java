/*
 * Robolectric tests that open the password change screen through StoveActivity with a stored
 * token. They check the page it loads, the result it reports to StoveNotifier's listener, and
 * whether it signs the player out. The helpers store the token before opening, feed page
 * navigations straight to the web view's client, and compare the newest result with the expected
 * request id, code and message.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.LoginModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChangePasswdFragmentTest extends ScreenTest {

	private StoveActivity openSignedIn(String token) throws InterruptedException {
		Stove.setAccessToken(RuntimeEnvironment.getApplication(), token);
		StoveActivity activity = open(screen(StoveActivity.UI_CHANGE_PASSWD));
		waitForProgress();
		return activity;
	}

	private void navigate(StoveActivity activity, String url) {
		WebView webView = view(activity, "webview");
		// Calling shouldOverrideUrlLoading directly acts as if the page moved to url, without any
		// real loading.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	private void assertResult(int code, String message) {
		// Reads only the newest result, so earlier reports in the same test do not interfere.
		LoginModel result = results.get(results.size() - 1);
		assertEquals("req-1", result.getRequestId());
		assertEquals(code, result.getCode());
		assertEquals(message, result.getMessage());
	}

	@Test
	public void loadsThePageWithAWebTokenAndReportsSuccessOnClose() throws Exception {
		startServer("Y", TOKEN);
		StoveActivity activity = openSignedIn(TOKEN);

		WebView webView = view(activity, "webview");
		// Pattern.quote matches the base address literally. The token is 36 hex digits and
		// hyphens, the length of a UUID string, followed by the English language code.
		assertTrue(shadowOf(webView).getLastLoadedUrl().matches(
				java.util.regex.Pattern.quote(StoveURL.STOVE_SERVER_API_AUTH_CHANGE_PASSWD) + "\\?token=[0-9a-f-]{36}&lang=en_us"));
		assertEquals(TOKEN, shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));

		// Reaching the completion address is what makes the later close report success.
		navigate(activity, StoveURL.STOVE_SERVER + "/auth/v1/modify_password_complete");
		click(view(activity, "navi_btn_close"));
		assertResult(0, "Success");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeLogsOutAndFailsUnlessThePasswordWasChanged() throws Exception {
		StoveActivity failed = openSignedIn(TOKEN);
		navigate(failed, StoveURL.STOVE_SERVER + "/auth/v1/modify_password_fail");
		click(view(failed, "navi_btn_close"));
		assertResult(-1, "Fail");
		assertNull(Stove.getAccessToken(failed));
		assertTrue(failed.isFinishing());

		// Clearing the list keeps the first half's report out of the second half's checks.
		results.clear();
		StoveActivity init = openSignedIn(TOKEN);
		// Closing before any completion or failure address asks the player to stay. Continue keeps
		// the screen open with nothing reported; Close reports failure and signs out.
		click(view(init, "navi_btn_close"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(init.getString(init.getResources().getIdentifier("common_alert_notice_mustpass", "string", init.getPackageName())),
				shadowOf(dialog).getMessage().toString());
		assertEquals("Continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(results.isEmpty());
		assertFalse(init.isFinishing());

		click(view(init, "navi_btn_close"));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertResult(-1, "Fail");
		assertNull(Stove.getAccessToken(init));
		assertTrue(init.isFinishing());
	}

	@Test
	public void aRefusedTokenRequestLoadsNoPage() throws Exception {
		startServer("Y", TOKEN);
		// Both a missing token and one the server does not know must leave the web view empty and
		// the screen open.
		for (String token : new String[] {null, "unknown-token"}) {
			StoveActivity activity = openSignedIn(token);
			assertNull(shadowOf((WebView) view(activity, "webview")).getLastLoadedUrl());
			assertFalse(activity.isFinishing());
		}
	}
}
