/*
 * Base class for the app's Robolectric tests. Each test gets a fresh stub server seeded with owner
 * / 123456. Helpers log a user in through the app's preferences, toggle the network, drive the
 * main looper, and read toasts and views.
 */
package com.obvenex.share;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvenex.share.utils.MZUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import shareopc.ShareOpc;

/**
 * Runs the app against a fresh ShareOpc stub each test, on one port that the
 * server_url setting names for the whole run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Zero until the first test, which lets the stub choose a port. Later tests reuse that port,
	 * so the server_url set once still points at a live stub.
	 */
	private static int port;
	protected ShareOpc stub;
	protected ShareOpc.User owner;
	private NetworkInfo network;

	@Before
	public void startStub() throws Exception {
		stub = ShareOpc.start(port, "owner", "123456");
		if (port == 0) {
			port = Integer.parseInt(stub.url().replaceAll(".*:(\\d+)/.*", "$1"));
			System.setProperty("server_url", stub.url());
		}
		// The owner is the first stub user.
		owner = stub.users.get(0);
	}

	@After
	public void stopStub() {
		stub.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Saves a logged-in user as LoginActivity does. */
	protected void loginAs(ShareOpc.User u) {
		// A sub-user is stored under its owner's id: user 2 attached to user 1 saves user_id 1.
		// attach_to_id keeps the link.
		MZUtils.saveIntByKey(context(), "user_id", u.attach_to > 0 ? u.attach_to : u.user_id);
		MZUtils.saveStringByKey(context(), "username", u.user_name);
		MZUtils.saveStringByKey(context(), "password", u.password);
		MZUtils.saveIntByKey(context(), "attach_to_id", u.attach_to);
	}

	/** Takes the device's network away, or gives it back. */
	protected void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (network == null) {
			// Captured on first use so that switching the network back on restores the original.
			// Switching it off sets no network, which NetUtils treats as unavailable.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Runs the main looper and waits for the background tasks until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds of wall time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Checked before the deadline, so a condition met in the last round still passes.
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives background threads real time to finish between looper steps.
			Thread.sleep(20);
		}
	}

	protected void idle() {
		// Advances three seconds of main-looper time, running any posted or delayed work that
		// falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	protected String toast() {
		// Reads the tv_message view of the latest toast's layout. Returns null when no toast was
		// shown.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message))
						.getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
