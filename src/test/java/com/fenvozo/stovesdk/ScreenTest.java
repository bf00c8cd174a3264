/*
 * Base class for Robolectric tests that open StoveActivity screens from intents, as a game would,
 * and record what the SDK reports. The static block fixes one server address per JVM in the
 * stove.server property and reads its port back. Every GameServer a test starts with startServer
 * therefore binds that same port. listen installs a fresh listener before each test that appends
 * every result to results, and stopServer shuts the server after it. waitUntil, waitForProgress
 * and click step the main looper, so work posted by server threads and by clicks actually runs.
 */
package com.fenvozo.stovesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.GameServer;

/** Opens the SDK's screens as a game does, against the server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	protected static final String TOKEN = "player-token";
	private static final int PORT;

	static {
		if (System.getProperty("stove.server") == null) {
			// Port 0 makes the OS pick a free port; the socket closes at the end of the try, so
			// GameServer can bind that port later.
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("stove.server", "http://127.0.0.1:" + socket.getLocalPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		String server = System.getProperty("stove.server");
		PORT = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
	}

	/**
	 * Holds login and launch-UI results in arrival order; LaunchUIModel results fit because the
	 * list accepts them as LoginModel.
	 */
	protected final List<LoginModel> results = new ArrayList<>();
	protected GameServer server;

	@Before
	public void listen() {
		// Registered before each test because JUnit builds a new instance per test, so the
		// listener must point at this instance's list.
		StoveNotifier.setListener(new StoveNotifier.StoveListener() {
			@Override
			public void onLogin(LoginModel result) {
				results.add(result);
			}

			@Override
			public void onLaunchUI(LaunchUIModel result) {
				results.add(result);
			}
		});
	}

	@After
	public void stopServer() {
		// Null when the test never started a server or already stopped it and cleared the field.
		if (server != null) {
			server.stop();
		}
	}

	protected void startServer(String liveYn, String acceptedToken) throws IOException {
		server = new GameServer(PORT, liveYn, acceptedToken);
	}

	/**
	 * The request id is always req-1, so tests can match it against a result's getRequestId.
	 */
	protected static Intent screen(int uiNumber) {
		return new Intent(RuntimeEnvironment.getApplication(), StoveActivity.class)
				.putExtra(StoveActivity.EXTRA_UI_NUMBER, uiNumber)
				.putExtra("palmple_requestid", "req-1");
	}

	protected static StoveActivity open(Intent intent) {
		return Robolectric.buildActivity(StoveActivity.class, intent).setup().get();
	}

	/** Runs the main thread until done holds, while the server answers on its own threads. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Deadline of 10 seconds from the first call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the tasks queued on the main thread, such as answers posted back from the
			// server threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline passes; the short sleep gives server threads time
			// to answer.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits until the screen's request has answered and its progress dialog is gone. */
	protected static void waitForProgress() throws InterruptedException {
		// Takes the latest dialog at call time, so call this right after a screen starts its
		// request; with no dialog shown, progress is null and the wait throws.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	/** Clicks as a player does, past the single-click interval. */
	protected static void click(View view) {
		// Advances the looper clock one second before the click; the idle after it runs whatever
		// the click posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends View> T view(Activity activity, String idName) {
		// The id is found by resource name at runtime; the caller's T is an unchecked cast.
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	/**
	 * Depth-first search in child order, returning the first TextView whose whole text equals
	 * text; null means no such view, which tests use to show a row is absent.
	 */
	protected static TextView text(View root, CharSequence text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
