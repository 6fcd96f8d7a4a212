/*
 * Starts a multi-image share aimed at one fixed activity in another app. The files are passed as
 * file URIs and the text as an extra.
 */
package com.obvenex.share.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 *分享到微信朋友圈
 */
public class ShareUtils {
	public static void shareMultiplePictureToTimeLine(Context context,
			String content, File[] files) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setComponent(new ComponentName("com.tencent.mm",
				"com.tencent.mm.ui.tools.ShareToTimeLineUI"));
		intent.setType("image/*");
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (File f : files) {
			imageUris.add(Uri.fromFile(f));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		intent.putExtra("Kdescription", content);
		// If that app is not installed, startActivity throws ActivityNotFoundException.
		context.startActivity(intent);
	}
}
