/*
 * Each test mounts emulated external storage with a share folder, logs a user in and opens
 * MainFragment on its radio_more tab. It then clicks an entry and checks the files in share, the
 * dialog, a toast, view visibility or the next started activity. The photo test fills the stub
 * through CommodityApi and compares downloads with the bytes in stub.files.
 */
package com.obvenex.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.obvenex.share.activity.AddCommodityActivity;
import com.obvenex.share.activity.CategoryActivity;
import com.obvenex.share.activity.LoginActivity;
import com.obvenex.share.activity.MainFragment;
import com.obvenex.share.activity.ManagerUserActivity;
import com.obvenex.share.activity.StartActivity;
import com.obvenex.share.api.CommodityApi;
import com.obvenex.share.utils.MZUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

import shareopc.ShareOpc;

/** Settings inside MainFragment: cache, offline download, shortcuts, quit. */
public class MessageFragmentTest extends AppTest {
	/**
	 * Folder under external storage where the app's cached photos are counted, cleaned and
	 * downloaded; created fresh before each test.
	 */
	private File share;

	@Before
	public void mountStorage() {
		// Without the mounted state, Robolectric's Environment would not report the external
		// storage as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		share = new File(Environment.getExternalStorageDirectory(), "share");
		share.mkdirs();
	}

	private MainFragment open(ShareOpc.User user) {
		loginAs(user);
		MainFragment main = Robolectric.setupActivity(MainFragment.class);
		main.findViewById(R.id.radio_more).performClick();
		idle();
		return main;
	}

	/**
	 * Writes a zero-filled file of exactly size bytes into share.
	 */
	private void write(String name, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(share, name));
		out.write(new byte[size]);
		out.close();
	}

	@Test
	public void cacheSizeAndClean() throws Exception {
		write("a.jpg", 1024 * 1024);
		write("b.jpg", 512 * 1024);
		MainFragment main = open(owner);
		// 1048576 + 524288 = 1572864 bytes, which is 1.5 times 1048576, shown with two decimals as
		// 1.50M.
		assertEquals("1.50M", text(main, R.id.tv_cache_size));

		main.findViewById(R.id.rl_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
		// Cancel leaves both files in place.
		assertEquals(2, share.list().length);

		main.findViewById(R.id.rl_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		// After confirm the label shows 0M with no decimals, and the folder is empty.
		assertEquals("0M", text(main, R.id.tv_cache_size));
		assertEquals(0, share.list().length);
	}

	@Test
	public void offlineDownloadOfTodaysPhotos() throws Exception {
		int today = CommodityApi.submitCommodity(owner.user_id, 0, "今日").getData().getCommodity_id();
		int old = CommodityApi.submitCommodity(owner.user_id, 0, "昨日").getData().getCommodity_id();
		// The stub numbers photos by count, so today gets _1 and _2 and old gets _1.
		for (int id : new int[] { today, today, old }) {
			CommodityApi.submitCommodityImage(context(), owner.user_id, id,
					Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		}
		// Backdates the second commodity, the old one, so the stub's today-only photo list leaves
		// it out.
		stub.commodities.get(1).update_time = "2000-01-01 10:00:00";
		// A 3-byte file already sits at today's second photo; it is still 3 bytes after the
		// download, so an existing file is not fetched again.
		write(today + "_2.jpg", 3);
		final MainFragment main = open(owner);
		main.findViewById(R.id.rl_offine).performClick();
		waitFor(() -> "数据已经下载完毕".equals(toast()));
		assertFalse(shown(main.findViewById(R.id.tab_content).findViewById(R.id.ll_loading)));
		assertArrayEquals(stub.files.get("image/" + today + "_1.jpg"),
				Files.readAllBytes(new File(share, today + "_1.jpg").toPath()));
		assertEquals(3, new File(share, today + "_2.jpg").length());
		// The old commodity's photo is never downloaded.
		assertFalse(new File(share, old + "_1.jpg").exists());

		CommodityApi.submitCommodityImage(context(), owner.user_id, today,
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// The stub still lists _3 in photo_list, but without the file entry the request reaches
		// call() as an unknown call and gets a 500, so exactly one image fails.
		stub.files.remove("image/" + today + "_3.jpg");
		main.findViewById(R.id.rl_offine).performClick();
		waitFor(() -> "网络不稳定，1张图片下载失败".equals(toast()));
		assertFalse(shown(main.findViewById(R.id.tab_content).findViewById(R.id.ll_loading)));
	}

	@Test
	public void ownerShortcutsOpenTheirScreens() {
		MainFragment main = open(owner);
		// Parallel arrays: clicking the i-th entry must start the i-th screen.
		int[] entries = { R.id.tv_add_category, R.id.tv_commodity, R.id.tv_manage_user };
		Class<?>[] screens = { CategoryActivity.class, AddCommodityActivity.class, ManagerUserActivity.class };
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void subUserSeesNoShortcuts() {
		// A sub-user attached to the owner gets all three shortcut entries hidden.
		MainFragment main = open(stub.addUser("sub", "1", owner.user_id));
		for (int id : new int[] { R.id.tv_add_category, R.id.tv_commodity, R.id.tv_manage_user }) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}
	}

	@Test
	public void quitForgetsTheUser() throws Exception {
		MainFragment main = open(owner);
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the JVM keeps running; checkPermission
		// allows everything else, including putting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.findViewById(R.id.tv_quit).performClick();
			// Reached only if the quit click returned without calling exit.
			fail();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restored even when an assert fails, so later tests run without this manager.
			System.setSecurityManager(before);
		}
		// Quit resets the saved user_id to -1, so a new StartActivity sends the user to
		// LoginActivity.
		assertEquals(-1, MZUtils.getIntByKey(main, "user_id"));
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
