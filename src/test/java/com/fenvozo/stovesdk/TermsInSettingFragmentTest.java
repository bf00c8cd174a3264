/*
 * Drives the terms-in-setting screen through ScreenTest. Each test signs in with TOKEN and game id
 * G1, opens the screen with middle code 30 and waits out its progress dialog. Rows are found by
 * the text of their string resource, opened into a SmallWebViewFragment and left with the back
 * button. The tests cover the funnel event, the management row's dependence on the server's
 * answer, the foreign player's row and language, recreation, and ScalableLayout's scaling
 * arithmetic.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.fragment.SmallWebViewFragment;
import com.fenvozo.stovesdk.fragment.TermsInSettingFragment;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TermsInSettingFragmentTest extends ScreenTest {

	@Before
	public void signIn() {
		Stove.setAccessToken(RuntimeEnvironment.getApplication(), TOKEN);
		OnlineSetting.getInstance().setGameId("G1");
	}

	@After
	public void home() {
		// Reset so a later test starts as a home player.
		Stove.setForeignYn("N");
	}

	private static StoveActivity openTerms() throws InterruptedException {
		StoveActivity activity = open(screen(StoveActivity.UI_TERMS_IN_SETTING).putExtra(StoveActivity.EXTRA_MIDDLE_CODE, "30"));
		waitForProgress();
		return activity;
	}

	private static Fragment shown(StoveActivity activity) {
		return activity.getFragmentManager().findFragmentById(view(activity, "palmple_container").getId());
	}

	/**
	 * Resolves the string resource name to its text, then searches the container for it; null when
	 * the screen does not show that row.
	 */
	private static TextView row(StoveActivity activity, String name) {
		return text(view(activity, "palmple_container"), activity.getString(
				activity.getResources().getIdentifier(name, "string", activity.getPackageName())));
	}

	/** Opens the row's page and gives its address, after checking the page's title. */
	private static String openRow(StoveActivity activity, String name) {
		TextView row = row(activity, name);
		String title = row.getText().toString();
		click(row);
		assertTrue(shown(activity) instanceof SmallWebViewFragment);
		assertEquals(title, ((TextView) view(activity, "navi_title")).getText().toString());
		// The address is the last URL the shadowed WebView was asked to load.
		return shadowOf((WebView) view(activity, "webview")).getLastLoadedUrl();
	}

	private static void back(StoveActivity activity) {
		click(view(activity, "navi_btn_back"));
		assertTrue(shown(activity) instanceof TermsInSettingFragment);
	}

	@Test
	public void termsOpenEachPageAndClose() throws Exception {
		startServer("Y", TOKEN);
		StoveActivity activity = openTerms();

		// The body must match this JSON text exactly, including field order and spacing.
		waitUntil(() -> server.funnelEvents().contains("{\"funnel_code\":\"013048\",\"result\":\"Success\"}"));
		assertEquals(View.VISIBLE, row(activity, "settinagree_ui_button_managementpolicy").getVisibility());
		assertTrue(row(activity, "settinagree_ui_label_pagetitle") != null);

		// Each row is paired with its URL format; String.format fills in the game id G1.
		String[][] rows = {
				{"settinagree_ui_button_service", StoveURL.STOVE_SERVER_URL_SDKWEB_TERMS_OF_USE},
				{"settinagree_ui_button_personalinfo", StoveURL.STOVE_SERVER_URL_SDKWEB_PRIVACYPOLICY_DETAIL},
				{"settinagree_ui_button_managementpolicy", StoveURL.STOVE_SERVER_URL_SDKWEB_MANAGEMENT}};
		for (String[] row : rows) {
			assertEquals(String.format(row[1], "G1"), openRow(activity, row[0]));
			// The page is loaded with the player's access token as the Authorization header.
			assertEquals(TOKEN, shadowOf((WebView) view(activity, "webview")).getLastAdditionalHttpHeaders().get("Authorization"));
			back(activity);
		}

		// Close from a page finishes the whole activity rather than returning to the list.
		openRow(activity, "settinagree_ui_button_service");
		click(view(activity, "navi_btn_close"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreatedTermsKeepTheirPageAndFunnel() throws Exception {
		startServer("Y", TOKEN);
		ActivityController<StoveActivity> terms = Robolectric.buildActivity(StoveActivity.class,
				screen(StoveActivity.UI_TERMS_IN_SETTING).putExtra(StoveActivity.EXTRA_MIDDLE_CODE, "30")).setup();
		waitForProgress();
		String address = openRow(terms.get(), "settinagree_ui_button_service");
		// After recreate, the page must load the same address again, and back must still lead to
		// the list.
		terms.recreate();
		assertEquals(address, shadowOf((WebView) view(terms.get(), "webview")).getLastLoadedUrl());
		back(terms.get());
		// Exactly two bodies containing 013048 must arrive by the time the recreated list is shown
		// again.
		waitUntil(() -> server.funnelEvents().stream().filter(event -> event.contains("013048")).count() == 2);
	}

	@Test
	public void managementRowShowsOnlyWhenThePolicyIsLive() throws Exception {
		// Cases: lower-case y still shows the row, so case is ignored; N hides it; and an unknown
		// token, answered with return_code 1001, hides it too.
		Object[][] answers = {{"y", TOKEN, View.VISIBLE}, {"N", TOKEN, View.GONE}, {"Y", "other-token", View.GONE}};
		for (Object[] answer : answers) {
			startServer((String) answer[0], (String) answer[1]);
			StoveActivity activity = openTerms();
			assertEquals(answer[0] + " " + answer[1], answer[2],
					row(activity, "settinagree_ui_button_managementpolicy").getVisibility());
			// Stopped and cleared so the next startServer can bind PORT again and the After method
			// does not stop it twice.
			server.stop();
			server = null;
		}

		// With no server running, the policy request fails and the row stays hidden.
		StoveActivity offline = openTerms();
		assertEquals(View.GONE, row(offline, "settinagree_ui_button_managementpolicy").getVisibility());
		startServer("Y", TOKEN);
		openRow(offline, "settinagree_ui_button_service");
		click(view(offline, "navi_btn_back"));
		// Coming back from a page asks the server again, now running, so the row appears.
		waitForProgress();
		assertEquals(View.VISIBLE, row(offline, "settinagree_ui_button_managementpolicy").getVisibility());
	}

	@Test
	public void overseasRowShowsForForeignPlayersInTheirLanguage() throws Exception {
		StoveActivity home = openTerms();
		assertEquals(null, row(home, "personalagree_ui_personalamazon"));

		Stove.setForeignYn("Y");
		// Changing the qualifiers switches the locale, and the overseas page's address ends with
		// that language code.
		RuntimeEnvironment.setQualifiers("ko");
		assertTrue(openRow(openTerms(), "personalagree_ui_personalamazon").endsWith("01_service_origin_ko.html"));
		RuntimeEnvironment.setQualifiers("en");
		assertTrue(openRow(openTerms(), "personalagree_ui_personalamazon").endsWith("01_service_origin_en.html"));
	}

	@Test
	public void scalableLayoutScalesPlacesAndTextsByItsWidth() {
		// Base size 660 by 660; the child sits at left 100, top 80 with size 460 by 90 in base
		// units, and its text is 32.
		ScalableLayout layout = new ScalableLayout(RuntimeEnvironment.getApplication(), 660, 660);
		TextView child = new TextView(RuntimeEnvironment.getApplication());
		layout.addView(child, 100, 80, 460, 90);
		layout.setScale_TextSize(child, 32f);

		// Measured at width 330, everything scales by 330/660 = 0.5: height 330, left 50, top 40,
		// size 230 by 45, text 16.
		layout.measure(MeasureSpec.makeMeasureSpec(330, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

		assertEquals(330, layout.getMeasuredHeight());
		assertEquals(50, child.getLeft());
		assertEquals(40, child.getTop());
		assertEquals(230, child.getWidth());
		assertEquals(45, child.getHeight());
		assertEquals(16f, child.getTextSize(), 0.01f);
	}
}
