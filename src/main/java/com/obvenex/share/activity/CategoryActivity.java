/*
 * Lists the user's categories and lets them add, rename or delete categories through dialogs. One
 * `BaseConnectionTask` serves both `CATEGORY_LIST` and `MAINTAIN_CATEGORY`. Before
 * `MAINTAIN_CATEGORY` runs, the UI sets the shared fields `maintain_type` (1 add, 2 rename, 3
 * delete), `categoryId` and `category_name`. `doDataConnection` sends those fields, and
 * `doProcessData` then patches the local list to match rather than reloading it.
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
import com.obvenex.share.api.CategoryApi;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.Category;
import com.obvenex.share.domain.resp.CategoryResp;
import com.obvenex.share.domain.resp.MaintainCatgeoryResp;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.StringUtils;
import com.obvenex.share.widget.ExpandDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends Activity implements OnClickListener,
		IDataConnectListener {
	private TextView title;

	private Button right_btn;

	private CategoryAdapter adapter;

	private ListView lv_category;

	private LinearLayout ll_loading;

	private int userId;

	/**
	 * Same list object the adapter holds after setData, so edits here appear on
	 * notifyDataSetChanged.
	 */
	private List<Category> list = new ArrayList<Category>();

	private static final int CATEGORY_LIST = 1;

	private static final int MAINTAIN_CATEGORY = 2;
	/**
	 * 任务控制
	 */
	protected BaseConnectionTask mConnectionTask;

	/**
	 * Name taken from the edit dialog, sent with add and rename and applied locally on success.
	 */
	private String category_name;

	/**
	 * 1 add, 2 rename, 3 delete; read both when sending and when applying the result.
	 */
	private int maintain_type = 1;

	/**
	 * Target of rename and delete; adding leaves it at whatever was last set.
	 */
	private int categoryId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		title = (TextView) findViewById(R.id.title);
		lv_category = (ListView) findViewById(R.id.lv_category);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		right_btn = (Button) findViewById(R.id.right_btn);
		title.setText(getResources().getString(R.string.text_category));
		right_btn.setOnClickListener(this);
		right_btn.setText(getResources().getString(R.string.text_add));
		right_btn.setVisibility(View.VISIBLE);
		userId = MZUtils.getIntByKey(this, "user_id");
		adapter = new CategoryAdapter(this);
		lv_category.setAdapter(adapter);
		ll_loading.setVisibility(View.VISIBLE);
		initTask();
		task(CATEGORY_LIST);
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
			// Add: type 1 and an empty prefilled name.
			maintain_type = 1;
			editCategory("");
			break;
		}
	}

	/**
	 * Shared by add and rename; the caller sets maintain_type and categoryId first, and this only
	 * supplies the name.
	 */
	private void editCategory(String name) {

		ExpandDialog.Builder builder = new ExpandDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.text_category));

		View view_category = LayoutInflater.from(this).inflate(
				R.layout.category_edit_text, null);

		builder.setContentView(view_category);

		final EditText et_commdoty_name = (EditText) view_category
				.findViewById(R.id.et_commdoty_name);
		
		et_commdoty_name.setText(name);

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
						// Blank input sends nothing and does not dismiss, so the dialog stays
						// open.
						if (!StringUtils.isEmpty(et_commdoty_name.getText()
								.toString())) {
							category_name = et_commdoty_name
									.getText()
									.toString();
							ll_loading.setVisibility(View.VISIBLE);
							mConnectionTask
									.setConnectionType(MAINTAIN_CATEGORY);
							mConnectionTask.connection();
							dialog.dismiss();
						}
					}
				});
		builder.setDisappear(false);
		builder.create().show();
	}

	/**
	 * Long-pressing a row's label opens an edit/delete menu for that row's Category.
	 */
	class CategoryAdapter extends BaseAdapter implements OnLongClickListener {
		private Activity context;
		private List<Category> data;
		
		/**
		 * Keeps the given list itself rather than a copy.
		 */
		public void setData(List<Category> data) {
			this.data = data;
		}

		public CategoryAdapter(Activity context) {
			this.context = context;
			this.data = new ArrayList<Category>();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.category_item, null);
				holder.tv_category_name = (TextView) convertView
						.findViewById(R.id.tv_category_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Category c = data.get(position);
			holder.tv_category_name.setText(c.getCategory_name());
			// The Category is stored as the tag so onLongClick can recover the row without a
			// position.
			holder.tv_category_name.setTag(c);
			holder.tv_category_name.setOnLongClickListener(this);
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_category_name;
		}

		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.tv_category_name:
				final Category c = (Category) v.getTag();

				ExpandDialog.Builder builder = new ExpandDialog.Builder(context);
				
				final ExpandDialog myDialog = builder.create();
				
				builder.setTitle(c.getCategory_name());
				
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
						// Rename reuses editCategory, prefilled with the current name.
						maintain_type = 2;
						categoryId = c.getCategory_id();
						editCategory(c.getCategory_name());
						myDialog.dismiss();
					}
				});
				tv_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete sends at once with no confirmation and without showing the
						// loading overlay.
						maintain_type = 3;
						categoryId = c.getCategory_id();
						mConnectionTask.setConnectionType(MAINTAIN_CATEGORY);
						mConnectionTask.connection();
						myDialog.dismiss();
					}
				});
				
				builder.setDisappear(true);

				myDialog.show();

				break;
			}
			// Returning false reports the long click as not consumed.
			return false;
		}

	}

	@Override
	public Object doDataConnection(int type, Object... params) throws Exception {
		Object object = null;
		switch (type) {
		case CATEGORY_LIST:
			object = CategoryApi.getCategory(userId);
			break;
		case MAINTAIN_CATEGORY:
			object = CategoryApi.MaintainCategory(userId, categoryId,
					category_name, maintain_type);
			break;
		}
		return object;
	}

	@Override
	public void doProcessData(int type, Object... values) {
		// Hidden for both request types.
		ll_loading.setVisibility(View.GONE);
		switch (type) {
		case CATEGORY_LIST:
			CategoryResp resp = (CategoryResp) values[1];
			if (resp != null) {
				// Replaces the local list with the server's; the adapter is pointed at the new
				// object.
				list = resp.getData();
				adapter.setData(list);
				adapter.notifyDataSetChanged();
			}
			break;
		case MAINTAIN_CATEGORY:
			MaintainCatgeoryResp maintainCatgeoryResp = (MaintainCatgeoryResp) values[1];
			if (maintainCatgeoryResp != null) {
				Category c = maintainCatgeoryResp.getData();
				if (maintainCatgeoryResp.isSuccess()) {
					// Add: the returned Category gets the name entered locally before it is
					// appended.
					if(maintain_type == 1) {
						c.setCategory_name(category_name);
						list.add(c);
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else if(maintain_type == 2) {
						// Rename and delete both act on the first entry whose id matches
						// categoryId; with no match the list is unchanged.
						for(int i = 0, size = list.size(); i < size; i++) {
							if(list.get(i).getCategory_id() == categoryId) {
								list.get(i).setCategory_name(category_name);
								break;
							}
						}
						adapter.setData(list);
						adapter.notifyDataSetChanged();
					} else if(maintain_type == 3) {
						for(int i = 0, size = list.size(); i < size; i++) {
							if(list.get(i).getCategory_id() == categoryId) {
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
		// A failure for either type hides the overlay and shows the message; the list is left as
		// it was.
		ll_loading.setVisibility(View.GONE);
		MZUtils.showMessage(this, errorMsg);
	}

	@Override
	public void onDestroy() {
		// Clears the listener on the task and drops the task reference.
		super.onDestroy();
		if (mConnectionTask != null) {
			mConnectionTask.setConnectionListener(null);
			mConnectionTask = null;
		}
	}
}
