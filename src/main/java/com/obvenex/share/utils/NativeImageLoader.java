/*
 * Loads image files from local storage, scaled down to a target size, and keeps the decoded
 * bitmaps in a process-wide memory cache keyed by path. A cache hit is returned at once. A miss is
 * decoded on one background thread and then handed to the caller's callback on the main thread.
 * The singleton shares its cache, worker and handler among all callers.
 */
package com.obvenex.share.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *本地图片加载，按控件大小缩小后缓存
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * A single thread, so queued decodes run one at a time in the order they were submitted.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// The budget is counted in bytes to match sizeOf: an eighth of the heap limit, so a 256 MB
		// heap gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 有缓存时直接返回，否则在线程中解码，完成后在主线程回调
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		// On a miss this returns null now and the callback fires later, even when decoding fails
		// and yields null. On a hit the callback is never called.
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap mBitmap = decodeThumbBitmapForFile(path,
							mPoint.x, mPoint.y);
					// Failed decodes are not cached, so the next request for that path tries
					// again.
					if (mBitmap != null) {
						mMemoryCache.put(path, mBitmap);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallBack.onImageLoader(mBitmap, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// A zero or negative view size leaves the sample size at 1, which decodes the image at
		// full size.
		if (viewWidth > 0 && viewHeight > 0) {
			// Takes the larger of the two integer ratios of image size to view size. A 4000x3000
			// photo for a 200x200 view gives max(20, 15) = 20. An image smaller than the view
			// gives 0, which is raised to 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth / viewWidth,
					options.outHeight / viewHeight));
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
