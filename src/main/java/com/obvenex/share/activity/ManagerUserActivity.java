/*
 * Lists the users attached to the signed-in account and lets the user add, edit or delete them
 * through one shared BaseConnectionTask. onCreate reads the stored user_id as attachToId and
 * starts a USER_LIST request. doDataConnection maps each request type to a LoginApi call, and
 * doProcessData applies the response to the list that UserAdapter shows. The Add button and a long
 * press on a row open dialogs that set maintain_type, userId, user_name and new_password before
 * they start MAINTAIN_USER. doDataConnection and doProcessData read those same fields, so the
 * fields must be set before the request is started.
 */
package com.obvenex.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenex.share.R;
import com.obvenex.share.api.LoginApi;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.User;
import com.obvenex.share.domain.resp.UserListResp;
import com.obvenex.share.domain.resp.UserResp;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.StringUtils;
import com.obvenex.share.widget.ExpandDialog;

import java.util.ArrayList;
import java.util.List;

public class ManagerUserActivity extends Activity implements
		OnClickListener, IDataConnectListener {

	private TextView title;
	private ListView lv_user;
	private Button right_btn;
	private LinearLayout ll_loading;
	private UserAdapter adapter;
	/**
	 * Passed to the adapter by reference through setData, so adding to or removing from this list
	 * and then calling notifyDataSetChanged updates the rows; each USER_LIST response replaces it
	 * with the server's list.
	 */
	private List<User> list = new ArrayList<User>();
	private String new_password, user_name;
	private int attachToId;
	/**
	 * The request types passed to the shared task and switched on in doDataConnection and
	 * doProcessData.
	 */
	private final static int USER_LIST=1,MAINTAIN_USER=2;
	/**
	 * maintain_type picks the change that MAINTAIN_USER sends: 1 adds a user, 2 edits the user
	 * with id userId, 3 deletes that user, matching the branches in doProcessData.
	 */
	private int maintain_type=1,userId;

	protected BaseConnectionTask mConnectionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.text_manger_user));
		lv_user = (ListView) findViewById(R.id.lv_user);
		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setText(getResources().getString(R.string.text_add));
		right_btn.setOnClickListener(this);
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		adapter = new UserAdapter(this);
		lv_user.setAdapter(adapter);
		// The signed-in user's id; both the list request and every maintain request are scoped to
		// it.
		attachToId=MZUtils.getIntByKey(this, "user_id");
		// The loading view stays up until doProcessData or doProcessError hides it.
		ll_loading.setVisibility(View.VISIBLE);
		initTask();
		task(USER_LIST);
	}

	private void initTask() {
		mConnectionTask = new BaseConnectionTask();
		mConnectionTask.setConnectionListener(this);
		mConnectionTask.setContext(this);
	}

	private void task(int type) {
		mConnectionTask.setConnectionType(type);
		mConnectionTask.connection();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			// Add mode opens the dialog with an empty name; userId is not reset and keeps whatever
			// an earlier edit or delete set.
			maintain_type=1;
			editUser("");
			break;
		}
	}

	@Override
	public Object doDataConnection(int type, Object... p) throws Exception {
		Object object = null;
		switch (type) {
		case USER_LIST:
			object = LoginApi.getUserList(attachToId);
			break;
		case MAINTAIN_USER:
			// Sends the current field values: the name and password from the dialog and, for edit
			// or delete, the id taken from the long-pressed row.
			object = LoginApi.maintanUser(userId,attachToId, maintain_type, user_name, new_password);
			break;
		}
		return object;
	}

	@Override
	public void doProcessData(int type, Object... values) {
		ll_loading.setVisibility(View.GONE);
		switch (type) {
		case USER_LIST:
			// values[1] carries the parsed response; a null response leaves the shown list
			// unchanged.
			UserListResp resp = (UserListResp) values[1];
			if (resp != null) {
				list = resp.getData();
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
			break;
		case MAINTAIN_USER:
			UserResp maintainUserResp = (UserResp) values[1];
			if (maintainUserResp != null) {
				User u = maintainUserResp.getData();
				if (maintainUserResp.isSuccess()) {
					// In add mode the returned user is given the typed name and password and
					// appended to the end of the list.
					if (maintain_type == 1) {
						u.setUser_name(user_name);
						u.setPassword(new_password);
						list.add(u);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}else if(maintain_type==2){
						// Edit matches rows by the user_id in the response and updates only the
						// first match; if no row matches, the list is left as it was.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getUser_id() == u.getUser_id()) {
								list.get(i).setUser_name(user_name);
								list.get(i).setPassword(new_password);
								break;
							}
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}else if(maintain_type==3){
						// Delete removes the first row with the returned id; breaking right after
						// remove stops the loop from skipping the element that shifts into index
						// i.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getUser_id() == u.getUser_id()) {
								list.remove(i);
								break;
							}
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	@Override
	public void afterProcess(int type, Object... values) {
	}

	@Override
	public void doProcessError(int type, String errorMsg) {
		// A failed request only hides the loading view and shows the message; the list is not
		// touched.
		ll_loading.setVisibility(View.GONE);
		MZUtils.showMessage(this, errorMsg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listener so the task no longer refers to this activity.
		if (mConnectionTask != null) {
			mConnectionTask.setConnectionListener(null);
			mConnectionTask = null;
		}
	}

	/**
	 * One dialog serves both add (empty name) and edit (current name); the change it sends depends
	 * on maintain_type, which the caller sets.
	 */
	private void editUser(String name) {
		ExpandDialog.Builder builder = new ExpandDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.text_user));
		View view_user = LayoutInflater.from(this).inflate(
				R.layout.user_edit, null);
		builder.setContentView(view_user);
		final EditText et_user_name = (EditText) view_user
				.findViewById(R.id.et_user_name);
		et_user_name.setText(name);

		final EditText et_password = (EditText) view_user
				.findViewById(R.id.et_password);
		et_password.setText("");
		builder.setNegativeButton(R.string.text_cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.text_confirm,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank name or password returns without dismissing the dialog and
						// without sending anything.
						if (StringUtils.isEmpty(et_user_name.getText()
								.toString())) {
							return;
						}
						if (StringUtils.isEmpty(et_password.getText()
								.toString())) {
							return;
						}

						user_name = et_user_name.getText().toString();
						new_password = et_password.getText().toString();
						ll_loading.setVisibility(View.VISIBLE);
						// Starts MAINTAIN_USER on the shared task directly, the same two calls
						// that task() makes.
						mConnectionTask.setConnectionType(MAINTAIN_USER);
						mConnectionTask.connection();
						dialog.dismiss();
					}
				});
		builder.setDisappear(false);
		builder.create().show();
	}

	class UserAdapter extends BaseAdapter implements OnLongClickListener {

		private Activity context;
		private List<User> data;

		public void setData(List<User> data) {
			this.data = data;
		}

		public UserAdapter(Activity context) {
			this.context = context;
			data = new ArrayList<User>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids shift when a row is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.user_item, null);
				holder.tv_user_name = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = data.get(position);
			holder.tv_user_name.setText(user.getUser_name());
			// The row's User is stored as the text view's tag so onLongClick can get it back
			// without a position lookup.
			holder.tv_user_name.setTag(user);
			holder.tv_user_name.setOnLongClickListener(this);
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_user_name;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			// Only long presses on the name text open the edit/delete menu; returning false leaves
			// the event unconsumed.
			case R.id.tv_user_name:
				final User user = (User) v.getTag();
				final ExpandDialog.Builder builder = new ExpandDialog.Builder(
						context);
				final ExpandDialog myDialog = builder.create();
				builder.setTitle(user.getUser_name());
				View view_edit = LayoutInflater.from(context).inflate(
						R.layout.category_edit_select, null);
				myDialog.setContentView(view_edit);
				TextView tv_edit = (TextView) view_edit
						.findViewById(R.id.tv_edit);
				TextView tv_delete = (TextView) view_edit
						.findViewById(R.id.tv_delete);
				tv_edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Edit records the row's id before opening the dialog, since
						// doDataConnection reads userId when the request runs.
						maintain_type=2;
						userId=user.getUser_id();
						editUser(user.getUser_name());
						myDialog.dismiss();
					}
				});

				tv_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete sends MAINTAIN_USER at once with no confirmation; user_name and
						// new_password still hold the values from any earlier dialog and go out
						// with it.
						maintain_type = 3;
						userId=user.getUser_id();
						mConnectionTask.setConnectionType(MAINTAIN_USER);
						mConnectionTask.connection();
						myDialog.dismiss();
					}
				});
				builder.setDisappear(true);
				myDialog.show();
				break;
			}
			return false;
		}
	}
}
