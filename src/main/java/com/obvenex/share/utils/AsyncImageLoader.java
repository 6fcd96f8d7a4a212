/*
 * Loads a bitmap for an ImageView whose tag holds the image URL. It checks a process-wide
 * soft-reference cache first, then the app's internal files directory, and only then downloads. A
 * cached or on-disk bitmap is returned from the background step for onPostExecute to display. When
 * a download is needed, the background step returns null, and UIHander later decodes the finished
 * file, sets it on the same ImageView and caches it. Each instance serves one view, because
 * doInBackground stores imageView and url for the handler to read later.
 */
package com.obvenex.share.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.obvenex.share.utils.download.DownloadProgressListener;
import com.obvenex.share.utils.download.FileDownloader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *图片异步加载
 */
public class AsyncImageLoader extends AsyncTask<ImageView, Void, Bitmap> {
	/**
	 * Shared by all loaders and keyed by full URL. Soft references let the collector reclaim
	 * bitmaps under memory pressure, so an entry can still yield null.
	 */
	public static Map<String, SoftReference<Bitmap>> softReference = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private ImageView imageView;
	private String url;
	private String fileName;
	private Context context;
	public AsyncImageLoader(Context context) {
		this.context = context;
	}
	private Handler handler = new UIHander();
	@Override
	protected Bitmap doInBackground(ImageView... params) {
		Bitmap bitmap = null;
		imageView = params[0];
		url = imageView.getTag().toString();
		if(url != null && url.startsWith("http://")) {
			//得到文件名称
			int beginIndex = url.lastIndexOf("/") + 1;
			fileName = url.substring(beginIndex).trim();
			bitmap = getSoftReference(url);
			if(bitmap == null) {
				try {
					bitmap = getFile(url, fileName);
					//设置软引用
					setSoftReference(url, bitmap);	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
	
	private void setSoftReference(String url, Bitmap bitmap) {
		SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(bitmap);
		softReference.put(url, bitmapcache);
	}
	
	private Bitmap getSoftReference(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapcache = softReference.get(url);
		if(bitmapcache != null) {
			bitmap = bitmapcache.get();
		}
		return bitmap;
	}
	
	
	private Bitmap getFile(String url, String fileName) throws Exception {
		//获取手机文件目录
		String fileDir = context.getFilesDir().toString();
		File file = new File(fileDir, fileName);
		Bitmap bitmap = null;
		if(file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.toString());	
		} else {
			final FileDownloader loader = new FileDownloader(context, url, context.getFilesDir(), 3);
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
			//下载完毕之后，使用Handler将文件路径传递给主线程，然后设置给imageView
		}
		return bitmap;
	}
	
	
	@SuppressLint("HandlerLeak")
	private final class UIHander extends Handler  {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The file is decoded twice, once for the view and once for the cache entry under the
			// stored url.
			case 1:
				String file =  msg.getData().getString("file");
				imageView.setImageBitmap(BitmapFactory.decodeFile(file.toString()));
				setSoftReference(url, BitmapFactory.decodeFile(file.toString()));
				break;
			}
		}
	}
}
