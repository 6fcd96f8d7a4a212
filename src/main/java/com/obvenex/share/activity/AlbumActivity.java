/*
 * Shows the device's images in a grid, newest modified first, and lets the user tick up to a limit
 * read from the launching intent. onCreate reads the image paths once from the media store into
 * list. The adapter maps each grid position to a path, and the checkbox click handler adds or
 * removes that path in selected while keeping to the limit. The right button returns selected, in
 * tick order, as the "data" extra with RESULT_OK and closes the screen.
 */
package com.obvenex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.obvenex.share.R;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.NativeImageLoader;
import com.obvenex.share.utils.NativeImageLoader.NativeImageCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册，选择至多num张图片
 */
public class AlbumActivity extends Activity implements OnClickListener {

	private GridView child_grid;
	private List<String> list = new ArrayList<String>();
	/**
	 * Ticked paths in the order they were ticked; the click handler adds only while the size is
	 * below num.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Selection limit, 9 when the intent has no "num" extra.
	 */
	private int num;
	private Point mPoint = new Point(120, 120);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);
		num = getIntent().getIntExtra("num", 9);
		Button right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setOnClickListener(this);
		child_grid = (GridView) findViewById(R.id.child_grid);
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		child_grid.setAdapter(new AlbumAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			Intent data = new Intent();
			data.putStringArrayListExtra("data", selected);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.child_checkbox:
			CheckBox child_checkbox = (CheckBox) v;
			// The checkbox tag is its grid position, set in getView, so this maps the click back
			// to a path.
			String path = list.get((Integer) v.getTag());
			// A CheckBox has already toggled itself when onClick runs, so isChecked is the new
			// state. With num 9 and nine paths selected, ticking a tenth is undone here and a
			// message is shown.
			if (!child_checkbox.isChecked()) {
				selected.remove(path);
			} else if (selected.size() < num) {
				selected.add(path);
			} else {
				child_checkbox.setChecked(false);
				MZUtils.showMessage(this, "最多只能选择" + num + "张图片");
			}
			break;
		}
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(
						R.layout.album_item, null);
			}
			String path = list.get(position);
			ImageView child_image = (ImageView) convertView.findViewById(R.id.child_image);
			CheckBox child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			// The path tag lets the loader callback find the view that still shows this path. A
			// recycled view gets a new tag, so a late result for an old path finds no view.
			child_image.setTag(path);
			child_checkbox.setTag(position);
			// Recycled views keep their old check state, so it is reset from selected on every
			// bind.
			child_checkbox.setChecked(selected.contains(path));
			child_checkbox.setOnClickListener(AlbumActivity.this);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
					new NativeImageCallBack() {

						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) child_grid.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
			// Whatever the loader returns right away is shown now, which also replaces a recycled
			// view's old picture.
			child_image.setImageBitmap(bitmap);
			return convertView;
		}
	}
}
