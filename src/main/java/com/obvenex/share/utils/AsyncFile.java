/*
 * Resolves a remote file to a copy in the share folder on external storage. If a copy already
 * exists, its path is returned at once. Otherwise a FileDownloader fetches the file, the method
 * returns null, and a Handler message carries the path once the reported size reaches the full
 * file size.
 */
package com.obvenex.share.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obvenex.share.utils.download.DownloadProgressListener;
import com.obvenex.share.utils.download.FileDownloader;

import java.io.File;

/**
 *文件异步加载
 */
public class AsyncFile {
	/**
	 * 加载文件，已存在时返回路径，否则下载并通过handler通知
	 * @param url
	 * @param handler
	 * @return
	 * @throws Exception
	 */
	public static String getFile(Context context, final Handler handler, String url) throws Exception {
		String sd_file = null;
		String fileName = null;
		if (url != null && url.startsWith("http")) {
			//得到文件名称
			int beginIndex = url.lastIndexOf("/") + 1;
			fileName = url.substring(beginIndex).trim();
		}
		String sd_state = Environment.getExternalStorageState();
		boolean sd_exist = sd_state.equals(Environment.MEDIA_MOUNTED);
		if (sd_exist) {
			// 获取SD卡根目录
			File sd_root = Environment.getExternalStorageDirectory();
			//得到SD卡文件夹
			File fileMenu = new File(sd_root, "/share");
			//得到文件
			final File file = new File(fileMenu, fileName);

			if (file.isFile()) {
				sd_file = file.toString();
			} else {
				// The listener sends message what=1 with the target path under the key "file", and
				// only when the reported size equals getFileSize().
				final FileDownloader loader = new FileDownloader(context, url, fileMenu, 3);
				loader.download(new DownloadProgressListener() {
					@Override
					public void onDownloadSize(int size) {
						if (size == loader.getFileSize()) {
							Message msg = new Message();
				            msg.what = 1;
				            msg.getData().putString("file", file.toString());
				            handler.sendMessage(msg);
				        }
					}
				});
			}
			// Null here means a download was started and the path will arrive through the handler
			// instead.
			return sd_file;
		}
		// Thrown whenever external storage is not in the mounted state, before any file lookup or
		// download.
		throw new Exception("SD card not mounted");
	}
}
