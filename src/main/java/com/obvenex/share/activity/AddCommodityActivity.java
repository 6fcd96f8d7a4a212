/*
 * Lets the user write a commodity text, pick a category from a spinner filled from the server, and
 * attach up to nine local photos, then posts the text first and the photos after it one at a time.
 * The `paths` list backs the photo grid; a trailing empty string in it is the "add" cell that
 * opens `AlbumActivity`. A single `BaseConnectionTask` runs all requests, keyed by the `SUBMIT`,
 * `GET_CATEGORY` and `SUBMIT_ALBUM` types. `afterProcess` chains them: `SUBMIT` stores
 * `commodityId`, then `SUBMIT_ALBUM` runs for `paths[which]`, advancing `which` until a
 * placeholder or the end. When the chain ends the form is reset and a dialog is shown.
 */
package com.obvenex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvenex.share.R;
import com.obvenex.share.api.CategoryApi;
import com.obvenex.share.api.CommodityApi;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.Category;
import com.obvenex.share.domain.resp.AddCommodityResp;
import com.obvenex.share.domain.resp.CategoryResp;
import com.obvenex.share.utils.BitmapUtils;
import com.obvenex.share.utils.ExpandImageView;
import com.obvenex.share.utils.ExpandImageView.OnMeasureListener;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.NativeImageLoader;
import com.obvenex.share.utils.NativeImageLoader.NativeImageCallBack;
import com.obvenex.share.utils.StringUtils;
import com.obvenex.share.widget.CommonDialog;
import com.obvenex.share.widget.ExpandGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddCommodityActivity extends Activity implements
		OnClickListener, IDataConnectListener {

	private Spinner s_category;

	private List<Category> c_list;

	private ArrayAdapter<String> categoryAdapter;

	private String[] categoryNames;
	/**
	 * Chosen image paths, followed by one "" placeholder whenever there are fewer than nine; the
	 * grid adapter reads this field directly.
	 */
	private List<String> paths = new ArrayList<String>();

	private ExpandGridView gd_view;
	private PhotoAdapter adapter;

	private Button bt_submit;

	/**
	 * Connection types passed to task() and switched on in every listener callback.
	 */
	private static final int SUBMIT = 1;

	private static final int GET_CATEGORY = 2;
	
	private static final int SUBMIT_ALBUM = 3;

	/**
	 * 任务控制
	 */
	protected BaseConnectionTask mConnectionTask;

	private EditText et_content;

	private LinearLayout ll_loading;
	private TextView mm_progress_dialog_msg;

	/**
	 * Category sent with SUBMIT; it follows the spinner selection and defaults to the first
	 * category.
	 */
	private int category_id;

	private int userId;
	
	private TextView title;

	/**
	 * Id returned by SUBMIT, used by every later SUBMIT_ALBUM upload.
	 */
	private int commodityId;
	
	/**
	 * Index in paths of the photo being uploaded; reset to 0 once the upload chain finishes.
	 */
	private int which = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_commodity);
		title = (TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.text_public_commodity));
		s_category = (Spinner) findViewById(R.id.s_category);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		// Submit stays disabled until the text watcher sees non-empty content.
		bt_submit.setEnabled(false);
		bt_submit.setOnClickListener(this);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		mm_progress_dialog_msg = (TextView) findViewById(R.id.mm_progress_dialog_msg);
		userId = MZUtils.getIntByKey(this, "user_id");
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isEmpty(s.toString())) {
					bt_submit.setEnabled(false);
				} else {
					bt_submit.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		gd_view = (ExpandGridView) findViewById(R.id.gd_view);
		gd_view.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉GridView的点击效果
		adapter = new PhotoAdapter(this, gd_view);
		gd_view.setAdapter(adapter);
		// Seed the placeholder so the grid starts with a single add cell.
		paths.add("");
		adapter.notifyDataSetChanged();
		
		initTask();
		mm_progress_dialog_msg.setText(getResources().getString(R.string.text_loading));
		ll_loading.setVisibility(View.VISIBLE);
		// The loading overlay shown here is hidden again in doProcessData or doProcessError.
		task(GET_CATEGORY);
	}

	/**
	 * Grid adapter over the outer paths list; empty entries render as the add cell, others as a
	 * thumbnail with a delete icon.
	 */
	class PhotoAdapter extends BaseAdapter implements OnClickListener {

		private Activity context;

		private GridView mGridView;
		
		/**
		 * Filled by the image view's measure callback and passed to the loader; it stays 0,0 until
		 * a cell has been measured.
		 */
		private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象
		
		public PhotoAdapter(Activity context, GridView mGridView) {
			this.context = context;
			this.mGridView = mGridView;
		}

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.photo_item, null);
				holder.iv_image =  (ExpandImageView) convertView.findViewById(R.id.iv_image);//得到图片的ImageView控件
				holder.iv_delete =  (ImageView) convertView.findViewById(R.id.iv_delete);//得到删除的ImageView控件
				holder.iv_image.setOnMeasureListener(new OnMeasureListener() {

					@Override
					public void onMeasureSize(int width, int height) {
						mPoint.set(width, height);
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String path = paths.get(position);//得到获取图片的路径
			// Add cell: no delete icon, clickable, and the bitmap and tag are cleared so a
			// recycled view cannot be matched by a pending load callback.
			if(StringUtils.isEmpty(path)) {
				holder.iv_delete.setVisibility(View.GONE);
				holder.iv_image.setOnClickListener(this);
				holder.iv_image.setEnabled(true);
				holder.iv_image.setImageBitmap(null);
				holder.iv_image.setTag(null);
			} else {
				holder.iv_delete.setTag(position);
				holder.iv_delete.setVisibility(View.VISIBLE);
				holder.iv_delete.setOnClickListener(this);
				holder.iv_image.setEnabled(false);
				// The path tag lets the async callback locate this view via findViewWithTag; if
				// the view was recycled for another path, the lookup returns null and the bitmap
				// is dropped.
				holder.iv_image.setTag(path);
				
				/** 利用NativeImageLoader类加载本地图片 */
				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageCallBack() {
					
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
						if(bitmap != null && mImageView != null){
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
				
				// A non-null return is shown at once; otherwise the callback above sets the image
				// when loading finishes.
				if(bitmap != null){
					holder.iv_image.setImageBitmap(bitmap);
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			private ExpandImageView iv_image;
			private ImageView iv_delete;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_image:
				Intent intent = new Intent(context, AlbumActivity.class);
				// Remaining slots: the placeholder is counted in size, hence the +1. With 3 photos
				// plus "" (size 4) this gives 9 - 4 + 1 = 6.
				intent.putExtra("num", 9 - paths.size() + 1);
				context.startActivityForResult(intent, 1);
				break;
			case R.id.iv_delete:
				int position = (Integer) v.getTag();
				// After removal, a placeholder is re-added only when none is at the end. With 9
				// photos and no placeholder, deleting one leaves 8, and "" is appended.
				paths.remove(position);
				if(paths.size() < 9) {
					if(!StringUtils.isEmpty(paths.get((paths.size() - 1)))) {
						paths.add("");
					}
				}
				notifyDataSetChanged();
				break;
			}
		}
	}

	private void initTask() {
		mConnectionTask = new BaseConnectionTask();
		mConnectionTask.setConnectionListener(this);
		mConnectionTask.setContext(this);
	}

	/**
	 * The one task object is reused for every request, so its type must be set before each
	 * connection() call.
	 */
	private void task(int type) {
		mConnectionTask.setConnectionType(type);
		mConnectionTask.connection();
	}

	/**
	 * Requires categoryNames and c_list to be non-empty and index-aligned; the caller only invokes
	 * it after checking this.
	 */
	private void initCategory() {
		categoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner,
				categoryNames) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.category_spinner_item, parent, false);

				}

				TextView label = (TextView) convertView
						.findViewById(R.id.tv_category_name);

				label.setText(getItem(position));

				return convertView;
			}
		};
		s_category.setAdapter(categoryAdapter);
		s_category.setSelection(0, true); // 设置默认选中项
		// Set directly as well, since category_id must hold a valid value even if no selection
		// event arrives.
		category_id = c_list.get(0).getCategory_id();
		s_category
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						category_id = c_list.get(position).getCategory_id();
					}

					public void onNothingSelected(AdapterView<?> parent) {
						category_id = c_list.get(0).getCategory_id();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				List<String> path = data.getExtras().getStringArrayList("data");
				// The add cell exists only while there are fewer than nine entries, so the last
				// entry removed here is the placeholder. Example: [a, b, ""] drops "", adds 4
				// paths for 6, then appends "" for 7 entries.
				paths.remove(paths.size() - 1);
				paths.addAll(path);
				if (paths.size() < 9) {
					paths.add("");
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:

			// Shows the overlay and posts the text; photo uploads follow from afterProcess.
			mm_progress_dialog_msg.setText(getResources().getString(R.string.text_submiting));
			ll_loading.setVisibility(View.VISIBLE);
			task(SUBMIT);
			break;
		}
	}

	@Override
	public Object doDataConnection(int type, Object... params) throws Exception {
		Object object = null;
		switch (type) {
		case SUBMIT:
			object = CommodityApi.submitCommodity(userId, category_id, et_content.getText()
					.toString());
			break;
		case GET_CATEGORY:
			object = CategoryApi.getCategory(userId);
			break;
		case SUBMIT_ALBUM:
			// Decodes the photo at the current index; if decoding yields null, nothing is uploaded
			// and null is returned.
			File file = new File(paths.get(which));
			Bitmap b = BitmapUtils.getBitmap(file);
			if(b != null) {
				object = CommodityApi.submitCommodityImage(this, userId, commodityId, b);
			}
			break;
		}
		return object;
	}

	@Override
	public void doProcessData(int type, Object... values) {

		switch (type) {
		case SUBMIT:
			// Responses arrive in values[1]; the commodity id kept here is the target for the
			// following image uploads.
			AddCommodityResp cResp = (AddCommodityResp)values[1];
			if(cResp != null) {
				commodityId = cResp.getData().getCommodity_id();
			}
			break;
		case GET_CATEGORY:
			// Builds a name array parallel to c_list, so spinner position i maps to c_list[i]; an
			// empty or missing list leaves the spinner unset.
			ll_loading.setVisibility(View.GONE);
			CategoryResp resp = (CategoryResp) values[1];
			if (resp != null) {
				c_list = resp.getData();
				if (c_list != null && c_list.size() > 0) {
					categoryNames = new String[c_list.size()];
					for (int i = 0; i < c_list.size(); i++) {
						categoryNames[i] = c_list.get(i).getCategory_name();
					}
					initCategory();
				}
			}
			break;
		}
	}

	@Override
	public void afterProcess(int type, Object... values) {
		// If the first entry is a photo, the upload chain starts; if it is the placeholder,
		// meaning no photos, only the overlay is hidden and the form is not reset.
		if(type == SUBMIT) {
			if(paths != null && paths.size() > 0) {
				if(!StringUtils.isEmpty(paths.get(which))) {
					task(SUBMIT_ALBUM);
				} else {
					ll_loading.setVisibility(View.GONE);
				}
			}
		}
		
		if(type == SUBMIT_ALBUM) {
			// Moves to the next entry; the chain stops at the placeholder or the end. For [a, b,
			// ""], a and b are uploaded, and then index 2 is "" so the chain stops.
			which ++;
			if(paths.size() > which && !StringUtils.isEmpty(paths.get(which))) {
				task(SUBMIT_ALBUM);
			} else {
				ll_loading.setVisibility(View.GONE);
				// A fresh list replaces the old one; the adapter reads the field, so the grid
				// shows only the add cell. Clearing the text disables submit through the watcher.
				paths = new ArrayList<String>();
				paths.add("");
				adapter.notifyDataSetChanged();
				et_content.setText("");
				which = 0;
				
				// Cancel dismisses and closes the activity; confirm only dismisses, leaving the
				// emptied form for another entry.
				CommonDialog.Builder builder = new CommonDialog.Builder(this);
				
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_commodity, null);
				
				builder.setContentView(view);
				
				final CommonDialog myDialog = builder.create();
				
				Button bt_quit =  (Button)view.findViewById(R.id.cancel_btn);
				bt_quit.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						AddCommodityActivity.this.finish();
					}
				});
				
				Button bt_continue =  (Button)view.findViewById(R.id.confirm_btn);
				bt_continue.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
				
				myDialog.show();
			}
		}
	}

	@Override
	public void doProcessError(int type, String errorMsg) {
		// Any failed request hides the overlay and shows the error text.
		ll_loading.setVisibility(View.GONE);
		MZUtils.showMessage(this, errorMsg);
	}

	@Override
	public void onDestroy() {
		// Clears the listener on the task and drops the task reference.
		super.onDestroy();
		ll_loading.setVisibility(View.GONE);
		if (mConnectionTask != null) {
			mConnectionTask.setConnectionListener(null);
			mConnectionTask = null;
		}
	}
}
