/*
 * Shows an image in an ImageView whose tag holds its URL. loadImage first tries a soft-reference
 * map shared by all instances, then a file in the app's files directory. Failing both, it shows a
 * placeholder and runs this task, whose background step downloads the URL to that file, decodes it
 * and caches it. onPostExecute sets the bitmap only if the view's tag still equals the URL, so a
 * reused view keeps its newer image. An AsyncTask can be executed only once, so each instance
 * serves a single load.
 */
package com.obvenex.share.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obvenex.share.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoad extends AsyncTask<ImageView, Void, Bitmap> {
	/**
	 * Keyed by the full URL. The garbage collector may clear the values, so a lookup can return
	 * null even after a put.
	 */
	public static Map<String, SoftReference<Bitmap>> softReference = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private ImageView imageView;
	private String url = "";
	private Context context;

	public AsyncImageLoad(Context context) {
		this.context = context;
	}

	public void loadImage(ImageView imgView)
	{
		imageView = imgView;
		// The tag must be non-null; its string is both the cache key and the source of the local
		// file name.
		url = imageView.getTag().toString();
		Bitmap bitmap = loadImageFromLocal(url);
		if(bitmap == null)
		{
			imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_image));
			this.execute(imageView);
		}
		else{
			imageView.setImageBitmap(bitmap);
		}
	}

	@Override
	protected Bitmap doInBackground(ImageView... params) {
		Bitmap bitmap = null;
		imageView = params[0];
		url = imageView.getTag().toString();
		// 根据URL取得文件名
		String fileName = getFileNameFromURL(url);

		// An empty name means the URL did not start with "http" or ended in "/", so nothing is
		// fetched and null is returned.
		if (fileName.length() > 0) {
			bitmap = loadImageFromNetwork(url, fileName);
			setSoftReference(url, bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap==null) return;
		if (imageView.getTag().toString().equals(url)) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private void setSoftReference(String url, Bitmap bitmap) {
		if (bitmap != null) {
			SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(
					bitmap);
			softReference.put(url, bitmapcache);
		}
	}

	private synchronized Bitmap getSoftReference(String url) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapcache = softReference.get(url);
		if (bitmapcache != null) {
			// 从缓存中取得bitmap
			bitmap = bitmapcache.get();
		}

		return bitmap;
	}

	private synchronized String getFileNameFromURL(String url) {
		String fileName = "";
		if (url != null && url.startsWith("http")) {
			// 得到URL地址中文件名的位置
			int beginIndex = url.lastIndexOf("/") + 1;
			fileName = url.substring(beginIndex).trim();
			if (fileName.length() > 0) {
				int endIndex = fileName.lastIndexOf(".");
				if (endIndex >= 0) {
					fileName = fileName.substring(0, endIndex);
				}
			}
		}
		return fileName;
	}

	private synchronized Bitmap loadImageFromLocal(String url) {
		Bitmap bitmap = null;
		String fileName = getFileNameFromURL(url);
		if (fileName.length() > 0) {
			// 先从缓存中取得bitmap
			bitmap = getSoftReference(url);

			if (bitmap == null) {
				try {
					String fileDir = context.getFilesDir().toString();
					File file = new File(fileDir, fileName);
					if (file.isFile()) {
						bitmap = BitmapFactory.decodeFile(file.toString());
						
						if(bitmap==null)
						{
							// A file that cannot be decoded is removed, so the next request for it
							// falls through to a download.
							file.delete();
						}
						else
						{
							// 添加到缓存
							setSoftReference(url, bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	private synchronized Bitmap loadImageFromNetwork(String url, String fileName) {
		Bitmap bitmap = null;
		// 本地文件存储路径
		String fileDir = context.getFilesDir().toString();
		File file = new File(fileDir, fileName);
		// An existing file is decoded as is. A null result is returned without being cached,
		// because setSoftReference ignores null.
		if (file.isFile()) {
			bitmap = BitmapFactory.decodeFile(file.toString());
		} else {
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			HttpURLConnection httpURLConnection = null;
			try {
				httpURLConnection = (HttpURLConnection) new URL(
						url).openConnection();
				// Only a 200 response writes the file; any other code leaves bitmap null.
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpURLConnection.getInputStream();
					fileOutputStream = new FileOutputStream(
							file);
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					inputStream.close();
					fileOutputStream.close();
					// The bitmap is decoded from the saved file rather than the stream, so the
					// shown image is the stored copy.
					bitmap = BitmapFactory.decodeFile(file.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The streams are closed here only on failure; the success path has already closed
				// them after the copy.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ex) {
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception ex) {
					}
				}
			} finally {
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		}
		return bitmap;
	}
}
