/*
 * Loads gallery thumbnails into a process-wide LRU cache. displayBmp answers a cache hit at once
 * on the calling thread. Otherwise it hands the load to a two-thread pool, which tries the
 * thumbnail path and then the source path through BigImageFileUtil. The pool caches the result and
 * posts the callback to the main looper. A load that yields no bitmap ends with no callback at
 * all.
 */
package com.zallevan.officehelper.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zallevan.officehelper.util.BigImageFileUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 相册图片缩略图的加载与内存缓存：优先用系统缩略图，没有时按原图缩小，在后台读取后在主线程回调。
 */
public class BitmapCache {

	/** 缩略图的最大边长（像素） */
	private static final int THUMB_SIZE = 256;
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	/** 所有实例共享的缩略图缓存，key 为原图路径，容量为最大内存的 1/16 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private Handler handler;

	public interface ImageCallback {
		/** 在主线程回调；params[0] 为原图路径 */
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	/**
	 * 显示 sourcePath 的缩略图：已缓存时立即回调；否则在后台读取 thumbPath（为空或读不出时缩小原图），
	 * 读取后存入缓存并回调。两个路径都为空时不处理。
	 */
	public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			return;
		}
		// Keyed by the source path when there is one, so the same image is found in the cache
		// whichever thumbnail path is passed.
		final String key = TextUtils.isEmpty(sourcePath) ? thumbPath : sourcePath;
		Bitmap cached = CACHE.get(key);
		if (cached != null && !cached.isRecycled()) {
			if (callback != null) {
				callback.imageLoad(iv, cached, sourcePath);
			}
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bitmap = BigImageFileUtil.getResizeRotatedBitmap(new File(thumbPath), THUMB_SIZE);
				}
				if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
					bitmap = BigImageFileUtil.getResizeRotatedBitmap(new File(sourcePath), THUMB_SIZE);
				}
				if (bitmap == null) {
					return;
				}
				CACHE.put(key, bitmap);
				final Bitmap result = bitmap;
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoad(iv, result, sourcePath);
						}
					}
				});
			}
		});
	}
}
