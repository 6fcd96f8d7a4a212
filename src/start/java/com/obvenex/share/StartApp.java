package com.obvenex.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvenex.share.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import shareopc.ShareOpc;

/**
 * Starts the app: the ShareOpc stub with the owner account "owner" / "123456",
 * then the manifest's launcher, StartActivity, pointed at the stub by the
 * server_url setting; runs the main looper until the login screen is up and
 * prints the screen reached and its title. Run it with
 * mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShareOpc stub = ShareOpc.start(0, "owner", "123456");
		System.setProperty("server_url", stub.url());
		System.out.println("ShareOpc stub at " + stub.url() + ", owner / 123456");
		Activity screen = Robolectric.setupActivity(StartActivity.class);
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(screen).getNextStartedActivity();
		}
		if (next != null) {
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
					next).setup().get();
		}
		TextView title = (TextView) screen.findViewById(R.id.title);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + ", title: "
				+ (title == null ? "" : title.getText()));
		stub.stop();
	}
}
