/*
 * Loads network images as bitmaps through a memory cache, a file cache and a download. Misses run
 * on a shared pool of four threads, and results are delivered on the main thread. LOADING maps
 * each URL being fetched to the callbacks waiting for it. loadDrawable adds to it, and the
 * background task removes the entry when done and posts all collected callbacks together.
 */
package com.zallevan.officehelper.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ImageFileCache;
import com.zallevan.officehelper.cache.ImageMemoryCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先查内存缓存（命中时直接返回），否则在后台依次查文件缓存、下载，
 * 加载成功后存入两级缓存并在主线程回调。同一地址同时只下载一次。
 */
public class AsyncImageLoader
{
	public interface ImageCallback
	{
		/** 在主线程回调，bitmap 不为 null */
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
	private static Handler mainHandler;

	private static synchronized Handler getMainHandler()
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	/** 正在加载的地址及等待它的回调 */
	private static final Map<String, List<ImageCallback>> LOADING = new HashMap<String, List<ImageCallback>>();

	/**
	 * 加载 url 的图片。内存缓存中有时直接返回，不再回调；否则返回 null，加载成功后回调 callback。
	 * url 为空时返回 null。
	 */
	public Bitmap loadDrawable(final String url, ImageCallback callback)
	{
		if (StringUtil.isBlank(url))
		{
			return null;
		}
		ImageMemoryCache memCache = MyApplication.getImgMemCache();
		if (memCache != null)
		{
			Bitmap bitmap = memCache.getBitmapFromCache(url);
			if (bitmap != null)
			{
				return bitmap;
			}
		}
		synchronized (LOADING)
		{
			List<ImageCallback> waiting = LOADING.get(url);
			// A fetch for this URL is already running, so the callback joins it instead of
			// starting a second download.
			if (waiting != null)
			{
				if (callback != null)
				{
					waiting.add(callback);
				}
				return null;
			}
			waiting = new ArrayList<ImageCallback>();
			if (callback != null)
			{
				waiting.add(callback);
			}
			LOADING.put(url, waiting);
		}
		EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap bitmap = loadInBackground(url);
				final List<ImageCallback> callbacks;
				synchronized (LOADING)
				{
					callbacks = LOADING.remove(url);
				}
				// A failed load drops the waiting callbacks without telling them, and the next
				// loadDrawable call for the URL starts over.
				if (bitmap == null || callbacks == null || callbacks.isEmpty())
				{
					return;
				}
				getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						for (ImageCallback cb : callbacks)
						{
							cb.imageLoaded(bitmap, url);
						}
					}
				});
			}
		});
		return null;
	}

	private static ImageFileCache getFileCache()
	{
		ImageFileCache fileCache = MyApplication.getImgFileCache();
		// When there is no shared file cache, a new ImageFileCache is built for this call.
		return fileCache != null ? fileCache : new ImageFileCache();
	}

	private static Bitmap loadInBackground(String url)
	{
		ImageFileCache fileCache = getFileCache();
		Bitmap bitmap = fileCache.getImage(url);
		if (bitmap == null)
		{
			File file = fileCache.getCacheFile(url);
			// The file is downloaded into the cache location and then decoded through the cache. A
			// downloaded file that cannot be decoded therefore still yields null.
			if (FileUtil.download(url, file))
			{
				bitmap = fileCache.getImage(url);
			}
		}
		if (bitmap != null)
		{
			ImageMemoryCache memCache = MyApplication.getImgMemCache();
			if (memCache != null)
			{
				memCache.addBitmapToCache(url, bitmap);
			}
		}
		return bitmap;
	}

	/** 删除一张图片的内存缓存和文件缓存，下次加载时重新下载 */
	public static void removeImageCache(String url)
	{
		if (url == null)
		{
			return;
		}
		ImageMemoryCache memCache = MyApplication.getImgMemCache();
		if (memCache != null)
		{
			memCache.removeBitmap(url);
		}
		getFileCache().removeImage(url);
	}
}
