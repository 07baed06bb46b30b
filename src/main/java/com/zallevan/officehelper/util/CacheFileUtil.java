/*
 * Fetches voice files by URL through VoiceFileCache. A cached file is returned at once; otherwise
 * a single background thread downloads it into the cache and posts the outcome to the main thread.
 * Downloads run one at a time in submission order. A URL requested twice before its download
 * finishes is downloaded twice.
 */
package com.zallevan.officehelper.util;

import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.VoiceFileCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按地址取缓存文件（语音）：已缓存时直接返回，否则在后台下载到缓存后在主线程回调。
 */
public class CacheFileUtil
{
	public interface FileCallback
	{
		/** 下载完成，在主线程回调 */
		void fileLoaded(File file, String urlpath);

		/** 下载失败，在主线程回调 */
		void loadError(String urlpath);
	}

	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static Handler mainHandler;

	private static synchronized Handler getMainHandler()
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static VoiceFileCache getCache()
	{
		VoiceFileCache cache = MyApplication.getVoiFileCache();
		return cache != null ? cache : new VoiceFileCache();
	}

	/**
	 * 已缓存时返回文件且不回调；否则返回 null，下载后回调 fileLoaded 或 loadError。
	 * url 为空时返回 null 并回调 loadError。
	 */
	public static File loadFile(final String url, final FileCallback callback)
	{
		if (StringUtil.isBlank(url))
		{
			// Even for a blank URL, the error is delivered later on the main thread, never from
			// inside this call.
			postError(url, callback);
			return null;
		}
		final VoiceFileCache cache = getCache();
		File cached = cache.getFile(url);
		if (cached != null)
		{
			return cached;
		}
		EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				File target = cache.getCacheFile(url);
				// Success needs a finished download and also the cache recognising the file
				// afterwards; anything else leads to loadError.
				final boolean ok = FileUtil.download(url, target) && cache.getFile(url) != null;
				final File file = ok ? target : null;
				getMainHandler().post(new Runnable()
				{
					@Override
					public void run()
					{
						// A null callback still lets the download fill the cache.
						if (callback == null)
						{
							return;
						}
						if (file != null)
						{
							callback.fileLoaded(file, url);
						}
						else
						{
							callback.loadError(url);
						}
					}
				});
			}
		});
		return null;
	}

	private static void postError(final String url, final FileCallback callback)
	{
		if (callback == null)
		{
			return;
		}
		getMainHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.loadError(url);
			}
		});
	}
}
