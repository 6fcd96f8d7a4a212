/*
 * Robolectric tests for publishing a commodity. The form fills its category spinner from the stub
 * and enables submit only for non-blank text. Photos are picked through AlbumActivity from images
 * the test writes to external storage, and the text and photos are posted to the stub. A content
 * provider registered under the media store authority serves the device's image list. A second
 * test checks that the album refuses picks beyond its num limit.
 */
package com.obvenex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.obvenex.share.activity.AddCommodityActivity;
import com.obvenex.share.activity.AlbumActivity;
import com.obvenex.share.api.CategoryApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import shareopc.ShareOpc;

public class AddCommodityActivityTest extends AppTest {

	/** The device's media store, listing the images that the test made. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so it can be reached from the provider instance that Robolectric creates.
		 */
		static List<String> paths = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
			// Each row holds one path, so the caller's projection must name a single column. The
			// uri, selection and sort order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	private void makeImages(int count) throws Exception {
		// Cleared first so that each test lists only its own images.
		Media.paths.clear();
		for (int i = 0; i < count; i++) {
			File file = new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".jpg");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// A real 200x100 JPEG, so each listed file decodes as an image.
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Media.paths.add(file.getPath());
		}
		// Registered after the files exist, under the media store authority, so media queries
		// reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	private AlbumActivity openAlbum(Activity from) {
		// The album was started for a result. Its intent is reused so that extras such as num
		// arrive intact.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
	}

	private void tick(AlbumActivity album, int i) {
		GridView grid = (GridView) album.findViewById(R.id.child_grid);
		// Clicks the checkbox in grid cell i, which must already be laid out.
		grid.getChildAt(i).findViewById(R.id.child_checkbox).performClick();
	}

	@Test
	public void publishesCommodityWithTwoPhotos() throws Exception {
		makeImages(3);
		loginAs(owner);
		// Two categories exist on the stub before the screen loads them. The second one is
		// selected below.
		CategoryApi.MaintainCategory(owner.user_id, 0, "衣服", 1);
		CategoryApi.MaintainCategory(owner.user_id, 0, "鞋子", 1);
		final AddCommodityActivity a = Robolectric.setupActivity(AddCommodityActivity.class);
		final Spinner s_category = (Spinner) a.findViewById(R.id.s_category);
		waitFor(() -> s_category.getAdapter() != null);
		assertEquals(2, s_category.getAdapter().getCount());
		s_category.setSelection(1);

		EditText et_content = (EditText) a.findViewById(R.id.et_content);
		// Submit stays disabled while the text is empty or only whitespace.
		assertFalse(a.findViewById(R.id.bt_submit).isEnabled());
		et_content.setText("  ");
		assertFalse(a.findViewById(R.id.bt_submit).isEnabled());
		et_content.setText("新款上市");
		assertTrue(a.findViewById(R.id.bt_submit).isEnabled());

		final GridView gd_view = (GridView) a.findViewById(R.id.gd_view);
		// A fresh grid shows a single cell, the one that opens the album.
		assertEquals(1, gd_view.getAdapter().getCount());
		gd_view.getChildAt(0).findViewById(R.id.iv_image).performClick();
		AlbumActivity album = openAlbum(a);
		// The album is asked for at most 9 pictures.
		assertEquals(9, album.getIntent().getIntExtra("num", 0));
		// Lets the album's image list load before its cells are ticked.
		idle();
		tick(album, 0);
		tick(album, 1);
		tick(album, 2);
		album.findViewById(R.id.right_btn).performClick();
		// Robolectric does not hand the result back by itself, so it is delivered to the form
		// here.
		shadowOf(a).receiveResult(album.getIntent(), Activity.RESULT_OK, shadowOf(album).getResultIntent());
		idle();
		// Three picks plus the add cell give 4. Deleting one photo leaves 3 cells, that is 2
		// photos.
		assertEquals(4, gd_view.getAdapter().getCount());
		gd_view.getChildAt(0).findViewById(R.id.iv_delete).performClick();
		idle();
		assertEquals(3, gd_view.getAdapter().getCount());

		a.findViewById(R.id.bt_submit).performClick();
		// The dialog appears once submission has finished, and by then the stub holds the
		// commodity.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShareOpc.Commodity c = stub.commodities.get(0);
		assertEquals("新款上市", c.commodity_description);
		// Index 1 is the second category, the one selected in the spinner.
		assertEquals(stub.categories.get(1).category_id, c.category_id);
		assertEquals(2, c.photo_list.size());
		for (String path : c.photo_list) {
			assertTrue(stub.files.get(path).length > 0);
		}
		// After submitting, the form is back to empty text and the lone add cell.
		assertEquals("", et_content.getText().toString());
		assertEquals(1, gd_view.getAdapter().getCount());

		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertFalse(dialog.isShowing());
		// Confirming only closes the dialog. The screen stays open for another entry.
		assertFalse(a.isFinishing());
	}

	@Test
	public void albumStopsAtNum() throws Exception {
		makeImages(2);
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
				new Intent().putExtra("num", 1)).setup().get();
		idle();
		// With num 1 the second tick is refused and its checkbox stays unchecked, so the result
		// holds only the first path.
		tick(album, 0);
		tick(album, 1);
		GridView grid = (GridView) album.findViewById(R.id.child_grid);
		assertFalse(((CheckBox) grid.getChildAt(1).findViewById(R.id.child_checkbox)).isChecked());
		album.findViewById(R.id.right_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals(Media.paths.subList(0, 1),
				shadowOf(album).getResultIntent().getStringArrayListExtra("data"));
	}
}
