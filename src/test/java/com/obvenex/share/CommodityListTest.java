/*
 * Robolectric tests for the commodity lists in MainFragment's two tabs, today's and all, run
 * against the stub. They cover paging through the footer, deleting a row, sharing a commodity's
 * downloaded photos, refreshing, pulling down to refresh, and a failed page load. The last test
 * drives FileDownloader directly. The tall screen qualifier lets every loaded row be laid out,
 * because rows are read from the list's children.
 */
package com.obvenex.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenex.share.activity.MainFragment;
import com.obvenex.share.api.CommodityApi;
import com.obvenex.share.utils.download.DownloadProgressListener;
import com.obvenex.share.utils.download.FileDownloader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import shareopc.ShareOpc;

/** Today's and all commodities inside MainFragment: paging, delete, share, pull to refresh. */
@Config(qualifiers = "w480dp-h2000dp")
public class CommodityListTest extends AppTest {
	private File share;

	@Before
	public void mountStorage() {
		// External storage is mounted for each test, and shared photos are expected in its share
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		share = new File(Environment.getExternalStorageDirectory(), "share");
	}

	/** Publishes 商品1..商品n, 商品1 with two photos, 商品2 dated long ago. */
	private void publish(int n) {
		// publish(7) makes 商品1 to 商品7 in id order. The lists show them newest first.
		for (int i = 1; i <= n; i++) {
			int id = CommodityApi.submitCommodity(owner.user_id, 0, "商品" + i).getData().getCommodity_id();
			// Only 商品1 gets photos. The two bitmaps differ in width, so they are distinct files.
			for (int p = 0; i == 1 && p < 2; p++) {
				CommodityApi.submitCommodityImage(context(), owner.user_id, id,
						Bitmap.createBitmap(50 + p, 50, Bitmap.Config.ARGB_8888));
			}
		}
		if (n > 1) {
			// Index 1 is 商品2. Backdating it keeps it out of today's tab and puts it last in the
			// all tab.
			stub.commodities.get(1).update_time = "2000-01-01 10:00:00";
		}
	}

	private MainFragment open(ShareOpc.User user, int tab) {
		loginAs(user);
		MainFragment main = Robolectric.setupActivity(MainFragment.class);
		// tab is the radio button id of the tab to open.
		main.findViewById(tab).performClick();
		idle();
		return main;
	}

	private ListView list(MainFragment main) {
		return (ListView) main.findViewById(R.id.tab_content).findViewById(R.id.lv_commodity);
	}

	/** The rows that the list shows. */
	private List<View> rows(ListView lv) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// The header and the footer have no tv_share_content, so they are skipped.
			if (lv.getChildAt(i).findViewById(R.id.tv_share_content) != null) {
				rows.add(lv.getChildAt(i));
			}
		}
		return rows;
	}

	private String names(ListView lv) {
		StringBuilder names = new StringBuilder();
		for (View row : rows(lv)) {
			names.append(((TextView) row.findViewById(R.id.tv_share_content)).getText()).append(',');
		}
		return names.toString();
	}

	/**
	 * Pages with the footer, deletes the newest and shares 商品1: the Intent carries
	 * the photos downloaded into /share, all but those missing on the server.
	 */
	private void pageDeleteShare(final MainFragment main, String secondPage) throws Exception {
		final ListView lv = list(main);
		waitFor(() -> rows(lv).size() == 5);
		assertEquals("商品7,商品6,商品5,商品4,商品3,", names(lv));
		assertTrue(shown(lv.findViewById(R.id.list_foot_refresh)));
		// The row shows update_time cut to 16 characters, so 2000-01-01 10:00:00 shows as
		// 2000-01-01 10:00.
		assertEquals(stub.commodities.get(6).update_time.substring(0, 16),
				((TextView) rows(lv).get(0).findViewById(R.id.tv_update_time)).getText().toString());

		// After a page of 5 rows, position headers + 5 is the footer. Clicking it loads the next
		// page.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 5, 0);
		waitFor(() -> names(lv).equals("商品7,商品6,商品5,商品4,商品3," + secondPage));
		// list_foot_over shows once nothing is left to load.
		assertTrue(shown(lv.findViewById(R.id.list_foot_over)));

		// Deletes the newest row, 商品7, after the confirm dialog.
		rows(lv).get(0).findViewById(R.id.bt_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> names(lv).startsWith("商品6"));
		assertEquals(6, stub.commodities.size());

		// Once 商品7 is gone, row 4 is 商品1 in both tabs.
		rows(lv).get(4).findViewById(R.id.rl_commodity).performClick();
		final Intent[] shared = new Intent[1];
		waitFor(() -> (shared[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, shared[0].getAction());
		// The share goes to a fixed component class, with the description in the Kdescription
		// extra.
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shared[0].getComponent().getClassName());
		assertEquals("商品1", shared[0].getStringExtra("Kdescription"));
		List<String> sent = new ArrayList<String>();
		for (Uri uri : shared[0].<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
			File file = new File(uri.getPath());
			assertEquals(share, file.getParentFile());
			sent.add("image/" + file.getName());
			assertArrayEquals(stub.files.get("image/" + file.getName()), Files.readAllBytes(file.toPath()));
		}
		// Photos missing from the stub's files are expected to be left out. The rest must arrive
		// byte for byte.
		List<String> expected = new ArrayList<String>(stub.commodities.get(0).photo_list);
		expected.retainAll(stub.files.keySet());
		Collections.sort(sent);
		assertEquals(expected, sent);
	}

	@Test
	public void todaysCommodities() throws Exception {
		publish(7);
		// Removes one of 商品1's two photo files, so the share carries only the other.
		stub.files.remove(stub.commodities.get(0).photo_list.get(0));
		// Today's second page holds only 商品1, because 商品2 is backdated.
		pageDeleteShare(open(owner, R.id.radio_commodity), "商品1,");
	}

	@Test
	public void allMyCommodities() throws Exception {
		publish(7);
		MainFragment main = open(owner, R.id.radio_query);
		// The all tab also holds the backdated 商品2, listed last.
		pageDeleteShare(main, "商品1,商品2,");

		final ListView lv = list(main);
		// After the deletion, index 5 is 商品6, and the refreshed list no longer shows it.
		CommodityApi.maintainCommodity(1, owner.user_id, stub.commodities.get(5).commodity_id);
		main.findViewById(R.id.tab_content).findViewById(R.id.refresh).performClick();
		waitFor(() -> rows(lv).size() == 5);
		assertEquals("商品5,商品4,商品3,商品1,商品2,", names(lv));
	}

	@Test
	public void subUserSeesNoDeleteButton() throws Exception {
		publish(1);
		// Opens today's tab as a sub-user attached to the owner.
		final ListView lv = list(open(stub.addUser("sub", "1", owner.user_id), R.id.radio_commodity));
		waitFor(() -> rows(lv).size() == 1);
		// For the sub-user, the row's delete button is hidden.
		assertFalse(shown(rows(lv).get(0).findViewById(R.id.bt_delete)));
	}

	@Test
	public void failedPageAndPhotolessRowLeaveTheListsUsable() throws Exception {
		publish(6);
		final MainFragment main = open(owner, R.id.radio_query);
		final ListView lv = list(main);
		waitFor(() -> rows(lv).size() == 5);
		network(false);
		// Paging without a network shows the network message and keeps the refresh footer, so the
		// same click works again afterwards.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 5, 0);
		waitFor(() -> main.getString(R.string.network_connection_msg).equals(toast()));
		assertTrue(shown(lv.findViewById(R.id.list_foot_refresh)));
		network(true);
		lv.performItemClick(null, lv.getHeaderViewsCount() + 5, 0);
		waitFor(() -> rows(lv).size() == 6);
		assertEquals("商品6,商品5,商品4,商品3,商品1,商品2,", names(lv));

		main.findViewById(R.id.radio_commodity).performClick();
		idle();
		final ListView today = list(main);
		waitFor(() -> rows(today).size() == 5);
		// The newest row in today's tab, 商品6, has no photos. Sharing it must not leave the loading
		// view showing.
		rows(today).get(0).findViewById(R.id.rl_commodity).performClick();
		idle();
		assertFalse(shown(main.findViewById(R.id.tab_content).findViewById(R.id.ll_loading)));
	}

	private void touch(ListView lv, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 100, and only y drives the pull.
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	@Test
	public void pullDownRefreshesTodaysList() throws Exception {
		publish(1);
		MainFragment main = open(owner, R.id.radio_commodity);
		final ListView lv = list(main);
		waitFor(() -> rows(lv).size() == 1);
		CommodityApi.submitCommodity(owner.user_id, 0, "新品");
		View header = lv.getChildAt(0);
		TextView ptr_id_text = (TextView) header.findViewById(R.id.ptr_id_text);
		// The pull header is the list's first child and is collapsed to height 0 at rest.
		assertEquals(0, header.getHeight());

		touch(lv, MotionEvent.ACTION_DOWN, 100);
		// A 10 px pull shows the pull label, a 500 px pull shows the release label, and letting go
		// starts the refresh.
		touch(lv, MotionEvent.ACTION_MOVE, 110);
		assertEquals(main.getString(R.string.pull_to_refresh_pull_label), ptr_id_text.getText().toString());
		touch(lv, MotionEvent.ACTION_MOVE, 600);
		assertEquals(main.getString(R.string.pull_to_refresh_release_label), ptr_id_text.getText().toString());
		touch(lv, MotionEvent.ACTION_UP, 600);
		assertEquals(main.getString(R.string.pull_to_refresh_refreshing_label), ptr_id_text.getText().toString());
		waitFor(() -> rows(lv).size() == 2);
		assertEquals("新品,商品1,", names(lv));
		// The refresh brings the new commodity to the top and collapses the header again.
		assertEquals(0, lv.getChildAt(0).getHeight());
	}

	@Test
	public void downloaderReportsTheWholeSizeOnceWithTheBytesIntact() throws Exception {
		// 100001 bytes over 3 threads give uneven ranges. Seed 1 makes the content the same on
		// every run.
		byte[] photo = new byte[100001];
		new Random(1).nextBytes(photo);
		stub.files.put("image/big.jpg", photo);
		File dir = new File(context().getCacheDir(), "dl");
		final FileDownloader loader = new FileDownloader(context(), stub.url() + "image/big.jpg", dir, 3);
		final List<Integer> sizes = new ArrayList<Integer>();
		loader.download(new DownloadProgressListener() {
			public void onDownloadSize(int size) {
				sizes.add(size);
			}
		});
		assertEquals(photo.length, loader.getFileSize());
		// The full size is the last report and appears only once.
		assertEquals(Integer.valueOf(photo.length), sizes.get(sizes.size() - 1));
		assertEquals(sizes.size() - 1, sizes.indexOf(photo.length));
		assertArrayEquals(photo, Files.readAllBytes(new File(dir, "big.jpg").toPath()));

		try {
			// A missing file fails the HEAD check in the constructor, before anything is written.
			new FileDownloader(context(), stub.url() + "image/none.jpg", dir, 3);
			fail();
		} catch (Exception expected) {
			assertFalse(new File(dir, "none.jpg").exists());
		}
	}
}
