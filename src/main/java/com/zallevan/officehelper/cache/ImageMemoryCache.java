/*
 * Process-wide LRU cache of bitmaps keyed by url: the first constructor call sizes and creates the
 * shared LruCache, later instances reuse it, and clearCache empties it for all of them.
 */
package com.zallevan.officehelper.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageMemoryCache
 * 图片内存缓存（LRU），key 为图片地址。容量为应用可用内存的 1/8。
 * 缓存是进程内共享的，clearCache 清空全部（如注销时）。
 */
public class ImageMemoryCache {
    private static LruCache<String, Bitmap> mLruCache;

    public ImageMemoryCache(Context context) {
        synchronized (ImageMemoryCache.class) {
            if (mLruCache == null) {
                // 16 stands in as the memory class in megabytes when there is no context or
                // ActivityManager.
                int memClass = 16;
                ActivityManager am = context == null ? null
                        : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    memClass = am.getMemoryClass();
                }
                // The budget is one eighth of the memory class in bytes; a class of 64 gives 1024
                // * 1024 * 64 / 8 = 8,388,608 bytes.
                int cacheSize = 1024 * 1024 * memClass / 8;
                mLruCache = new LruCache<String, Bitmap>(cacheSize) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // Entries are weighed by their pixel bytes, so the limit counts memory,
                        // not the number of images.
                        return value == null ? 0 : value.getRowBytes() * value.getHeight();
                    }
                };
            }
        }
    }

    /** 取缓存的图片，没有时返回 null */
    public Bitmap getBitmapFromCache(String url) {
        if (url == null || mLruCache == null) {
            return null;
        }
        Bitmap bitmap = mLruCache.get(url);
        // A recycled bitmap can no longer be drawn, so it is evicted and treated as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            mLruCache.remove(url);
            return null;
        }
        return bitmap;
    }

    /** 加入缓存；url 或 bitmap 为 null 时不处理 */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (url == null || bitmap == null || mLruCache == null) {
            return;
        }
        mLruCache.put(url, bitmap);
    }

    /** 删除一张图片的缓存 */
    public void removeBitmap(String url) {
        if (url == null || mLruCache == null) {
            return;
        }
        mLruCache.remove(url);
    }

    /** 清空内存缓存 */
    public static void clearCache() {
        if (mLruCache != null) {
            mLruCache.evictAll();
        }
    }
}
