/*
 * Robolectric tests for the category screen and the sub-user screen. They add, rename and delete
 * through the screens' dialogs, checking both what the lists show and what the stub stored. They
 * also cover blank input, a lost network and a stopped server. Rows are compared as
 * comma-terminated name strings, so order and count are checked together.
 */
package com.obvenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenex.share.activity.CategoryActivity;
import com.obvenex.share.activity.ManagerUserActivity;
import com.obvenex.share.api.CategoryApi;
import com.obvenex.share.api.LoginApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import shareopc.ShareOpc;

/** Categories and sub-users: both screens keep their list through ExpandDialog. */
public class CategoryActivityTest extends AppTest {

	private static ListView list(CategoryActivity a) {
		return (ListView) a.findViewById(R.id.lv_category);
	}

	/** The names that the list shows, row by row. */
	private String names(ListView lv) {
		// Two rows give "衣服,鞋子," and an empty list gives an empty string. Only rows laid out as
		// children are counted.
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < lv.getChildCount(); i++) {
			names.append(row(lv, i).getText()).append(',');
		}
		return names.toString();
	}

	private TextView row(ListView lv, int i) {
		// The name is the first child of each row's layout.
		return (TextView) ((ViewGroup) lv.getChildAt(i)).getChildAt(0);
	}

	/**
	 * Same format as names, built from the stub's stored categories, so the list and the server
	 * can be compared directly.
	 */
	private String stubCategories() {
		StringBuilder names = new StringBuilder();
		for (ShareOpc.Category c : stub.categories) {
			names.append(c.category_name).append(',');
		}
		return names.toString();
	}

	/** Long-presses row i and picks tv_edit or tv_delete. */
	private void longPress(ListView lv, int i, int choice) {
		// The long press opens a choice dialog, and choice is the id of the option to click in it.
		row(lv, i).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	private Dialog fill(int field, String value) {
		// Acts on the latest dialog and returns it, so the caller can click confirm.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(value);
		return dialog;
	}

	private CategoryActivity openCategories() throws Exception {
		final CategoryActivity a = Robolectric.setupActivity(CategoryActivity.class);
		// The list is read only once the loading view is hidden.
		waitFor(() -> !shown(a.findViewById(R.id.ll_loading)));
		return a;
	}

	@Test
	public void addRenameDeleteCategory() throws Exception {
		// Made through the API before the screen opens, so the first load already has one row.
		CategoryApi.MaintainCategory(owner.user_id, 0, "衣服", 1);
		loginAs(owner);
		final CategoryActivity a = openCategories();
		assertEquals("衣服,", names(list(a)));

		a.findViewById(R.id.right_btn).performClick();
		// Confirming the add dialog updates both the stub and the list, and the test waits for the
		// list.
		fill(R.id.et_commdoty_name, "鞋子").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> list(a).getChildCount() == 2);
		assertEquals("衣服,鞋子,", names(list(a)));
		assertEquals("衣服,鞋子,", stubCategories());

		longPress(list(a), 1, R.id.tv_edit);
		Dialog edit = ShadowDialog.getLatestDialog();
		// The edit dialog opens prefilled with the current name.
		assertEquals("鞋子", ((EditText) edit.findViewById(R.id.et_commdoty_name)).getText().toString());
		fill(R.id.et_commdoty_name, "帽子").findViewById(R.id.confirm_btn).performClick();
		// Renaming keeps the row in its place.
		waitFor(() -> names(list(a)).equals("衣服,帽子,"));
		assertEquals("衣服,帽子,", stubCategories());

		longPress(list(a), 0, R.id.tv_delete);
		waitFor(() -> list(a).getChildCount() == 1);
		assertEquals("帽子,", names(list(a)));
		assertEquals("帽子,", stubCategories());
	}

	@Test
	public void addEditDeleteSubUserWhoThenLogsIn() throws Exception {
		loginAs(owner);
		final ManagerUserActivity a = Robolectric.setupActivity(ManagerUserActivity.class);
		final ListView lv = (ListView) a.findViewById(R.id.lv_user);
		waitFor(() -> !shown(a.findViewById(R.id.ll_loading)));
		// The owner sees the add button.
		assertTrue(shown(a.findViewById(R.id.right_btn)));
		assertEquals("", names(lv));

		a.findViewById(R.id.right_btn).performClick();
		fill(R.id.et_user_name, "小王");
		fill(R.id.et_password, "111").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> lv.getChildCount() == 1);
		assertEquals("小王,", names(lv));
		// The new sub-user is the stub's second user and is attached to the owner. A login as that
		// sub-user reports the same link.
		ShareOpc.User sub = stub.users.get(1);
		assertEquals(owner.user_id, sub.attach_to);
		assertEquals(owner.user_id, LoginApi.doLogin("小王", "111").getData().getAttach_to());

		longPress(lv, 0, R.id.tv_edit);
		fill(R.id.et_user_name, "小李");
		fill(R.id.et_password, "222").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> names(lv).equals("小李,"));
		// The edit changes the very stub record fetched above, both name and password.
		assertEquals("小李", sub.user_name);
		assertEquals("222", sub.password);

		longPress(lv, 0, R.id.tv_delete);
		waitFor(() -> lv.getChildCount() == 0);
		// Deleting leaves only the owner.
		assertEquals(1, stub.users.size());
	}

	@Test
	public void emptyFieldsKeepTheDialogAndServerDownIsShown() throws Exception {
		loginAs(owner);
		CategoryActivity categories = openCategories();
		categories.findViewById(R.id.right_btn).performClick();
		Dialog dialog = fill(R.id.et_commdoty_name, "  ");
		dialog.findViewById(R.id.confirm_btn).performClick();
		// A blank name keeps the dialog open and starts no loading.
		assertTrue(dialog.isShowing());
		assertFalse(shown(categories.findViewById(R.id.ll_loading)));

		ManagerUserActivity users = Robolectric.setupActivity(ManagerUserActivity.class);
		users.findViewById(R.id.right_btn).performClick();
		dialog = fill(R.id.et_user_name, "小王");
		// A name without a password, then a password without a name, both keep the dialog open.
		dialog.findViewById(R.id.confirm_btn).performClick();
		fill(R.id.et_user_name, "");
		fill(R.id.et_password, "111").findViewById(R.id.confirm_btn).performClick();
		assertTrue(dialog.isShowing());
		// After running pending work, nothing has reached the stub.
		idle();
		assertEquals(0, stub.categories.size());
		assertEquals(1, stub.users.size());

		network(false);
		final CategoryActivity failed = Robolectric.setupActivity(CategoryActivity.class);
		final ManagerUserActivity noUsers = Robolectric.setupActivity(ManagerUserActivity.class);
		// With no network, both screens still hide their loading views.
		waitFor(() -> !shown(failed.findViewById(R.id.ll_loading)) && !shown(noUsers.findViewById(R.id.ll_loading)));
		network(true);
		// Once the network returns, the same screens can still add, and their lists show the new
		// entries.
		failed.findViewById(R.id.right_btn).performClick();
		fill(R.id.et_commdoty_name, "鞋子").findViewById(R.id.confirm_btn).performClick();
		noUsers.findViewById(R.id.right_btn).performClick();
		fill(R.id.et_user_name, "小王");
		fill(R.id.et_password, "111").findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> names(list(failed)).equals("鞋子,")
				&& names((ListView) noUsers.findViewById(R.id.lv_user)).equals("小王,"));

		// A stopped server is reported with the server_disconnect toast, and the loading view is
		// hidden.
		stub.stop();
		final CategoryActivity down = Robolectric.setupActivity(CategoryActivity.class);
		waitFor(() -> down.getString(R.string.server_disconnect).equals(toast()));
		assertFalse(shown(down.findViewById(R.id.ll_loading)));
	}
}
