/*
 * Drives LoginActivity under Robolectric against the ShareOpc stub held in the test base class.
 * The login helper types a name and password and clicks the button, then returns at once, so each
 * test waits on the activity finishing or on a toast before it asserts. Tests then read what the
 * activity saved through MZUtils, its result code, or the button's enabled state. The first test
 * also covers the round trip with StartActivity, which requests the login screen for a result and
 * starts MainFragment once RESULT_OK comes back.
 */
package com.obvenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.obvenex.share.activity.LoginActivity;
import com.obvenex.share.activity.MainFragment;
import com.obvenex.share.activity.StartActivity;
import com.obvenex.share.utils.MZUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import shareopc.ShareOpc;

public class LoginActivityTest extends AppTest {

	/**
	 * Fresh activity per call; the click starts the login but nothing here waits for it to
	 * complete.
	 */
	private LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	@Test
	public void ownerLogsInAndStartOpensMain() throws Exception {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		idle();
		// The request intent is kept so the later receiveResult can be matched to it.
		Intent toLogin = shadowOf(start).getNextStartedActivityForResult().intent;
		final LoginActivity login = login("owner", "123456");
		waitFor(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// An owner is attached to no one (attach_to 0), so the saved user_id is its own id and
		// attach_to_id is 0.
		assertEquals(owner.user_id, MZUtils.getIntByKey(login, "user_id"));
		assertEquals("owner", MZUtils.getStringByKey(login, "username"));
		assertEquals("123456", MZUtils.getStringByKey(login, "password"));
		assertEquals(0, MZUtils.getIntByKey(login, "attach_to_id"));

		// A null data intent is enough: StartActivity goes on to MainFragment on the result code
		// alone.
		shadowOf(start).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals(MainFragment.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonWaitsForBothFields() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		Button bt_login = (Button) login.findViewById(R.id.bt_login);
		((EditText) login.findViewById(R.id.et_username)).setText("owner");
		// A name alone keeps the button disabled; a one-character password is enough to enable it.
		assertFalse(bt_login.isEnabled());
		((EditText) login.findViewById(R.id.et_password)).setText("1");
		assertTrue(bt_login.isEnabled());
		((EditText) login.findViewById(R.id.et_username)).setText(" ");
		// A name of only a space counts as empty, so the button turns off again.
		assertFalse(bt_login.isEnabled());
	}

	@Test
	public void subUserSavesOwnersId() throws Exception {
		// The stub gives the sub-user a new id and records the owner's id as its attach_to.
		ShareOpc.User sub = stub.addUser("sub", "654321", owner.user_id);
		final LoginActivity login = login("sub", "654321");
		waitFor(() -> login.isFinishing());
		// After a sub-user logs in, both user_id and attach_to_id hold the owner's id, not the
		// sub-user's own.
		assertEquals(owner.user_id, MZUtils.getIntByKey(login, "user_id"));
		assertEquals(owner.user_id, MZUtils.getIntByKey(login, "attach_to_id"));
		assertEquals("sub", MZUtils.getStringByKey(login, "username"));
		// Guards that the ids differ, otherwise the asserts above could not tell the two apart.
		assertTrue(sub.user_id != owner.user_id);
	}

	@Test
	public void refusedAndUnansweredShowTheirMessages() throws Exception {
		final LoginActivity login = login("owner", "wrong");
		// A wrong password makes the stub answer with its login error message, which the app shows
		// as a toast.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		// After a refusal the activity stays open and the loading view is hidden again.
		assertFalse(shown(login.findViewById(R.id.ll_loading)));

		// With the server stopped the next request gets no answer, and the app shows its
		// server_disconnect text instead.
		stub.stop();
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> login.getString(R.string.server_disconnect).equals(toast()));
		assertFalse(login.isFinishing());
	}
}
