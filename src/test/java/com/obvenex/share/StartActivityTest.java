/*
 * Checks where StartActivity goes according to the saved login: to LoginActivity with no saved
 * user, or when the stub refuses the saved password, and to MainFragment, finishing itself, when
 * the silent login succeeds. startedBy waits until an activity has been started and returns its
 * intent.
 */
package com.obvenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvenex.share.activity.LoginActivity;
import com.obvenex.share.activity.MainFragment;
import com.obvenex.share.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {

	private Intent startedBy(final StartActivity start) throws Exception {
		// A one-element array, because the lambda can capture only effectively final locals.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void noSavedUserFadesIntoLogin() throws Exception {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		assertEquals(LoginActivity.class.getName(), startedBy(start).getComponent().getClassName());
	}

	@Test
	public void savedUserLogsInSilently() throws Exception {
		loginAs(owner);
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		assertEquals(MainFragment.class.getName(), startedBy(start).getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void savedUserRefusedGoesToLogin() throws Exception {
		loginAs(owner);
		// The password is changed directly on the stub's User, so the saved credentials no longer
		// pass the stub's name-and-password check.
		owner.password = "changed";
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		assertEquals(LoginActivity.class.getName(), startedBy(start).getComponent().getClassName());
	}
}
