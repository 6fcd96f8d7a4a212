/*
 * Decodes an image file scaled down to fit a 1280 by 1280 box. It first reads only the bounds,
 * then decodes again with a sample size, and returns null for anything that is not a file.
 */
package com.obvenex.share.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

	public static Bitmap getBitmap(File file) {
		Bitmap bitmap = null;
		if (file.isFile()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.toString(), options);
			// 按照最大宽高来处理
			int maxWidth = 1280;
			int maxHeight = 1280;
			int tmpWidth = options.outWidth;
			int tmpHeight = options.outHeight;
			if (tmpWidth > maxWidth) {
				tmpHeight = tmpHeight * maxWidth / tmpWidth;
				tmpWidth = maxWidth;
			}
			if (tmpHeight > maxHeight) {
				tmpWidth = tmpWidth * maxHeight / tmpHeight;
				tmpHeight = maxHeight;
			}

			options.inJustDecodeBounds = false;
			// For example, 4000x3000 becomes 1280x960 above, so 4000/1280 gives a sample size of 3
			// by integer division.
			options.inSampleSize = options.outWidth / tmpWidth;
			options.outWidth = tmpWidth;
			options.outHeight = tmpHeight;

			// 接下来，我们要重新加载文件了。

			bitmap = BitmapFactory.decodeFile(file.toString(), options);
		}
		return bitmap;
	}
}
