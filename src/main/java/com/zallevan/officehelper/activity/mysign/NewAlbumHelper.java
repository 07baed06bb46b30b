/*
 * Builds the same album grouping as AlbumHelper from AlbumHelper.MediaQuery, but into
 * NewImageBucket and NewImageItem and with each image's modified time in milliseconds. One shared
 * instance is initialised with a Context and keeps its result cached until a refresh. Rows arrive
 * newest first, so albums are ordered by their newest image and images within an album run newest
 * first.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.zallevan.officehelper.activity.mysign.mode.NewImageBucket;
import com.zallevan.officehelper.activity.mysign.mode.NewImageItem;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤选图：按相册分组的图片（NewImageBucket），带修改时间，组内和组间都按时间从新到旧
 */
public class NewAlbumHelper {
	private static NewAlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Insertion-ordered by bucket id, so album order follows each album's newest image.
	 */
	private final LinkedHashMap<String, NewImageBucket> bucketList = new LinkedHashMap<String, NewImageBucket>();
	/**
	 * True only after a complete pass. A missing resolver or a failed first query leaves it false,
	 * so the next call tries again.
	 */
	private boolean hasBuildImagesBucketList = false;

	private NewAlbumHelper() {
	}

	public static synchronized NewAlbumHelper getHelper() {
		if (instance == null) {
			instance = new NewAlbumHelper();
		}
		return instance;
	}

	/** 初始化，传入 ApplicationContext */
	public void init(Context context) {
		if (cr == null && context != null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 相册列表。refresh 为 true 或还没读取过时重新从媒体库读取
	 */
	public List<NewImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A fresh list over the cached buckets; the map itself is not handed out.
		return new ArrayList<NewImageBucket>(bucketList.values());
	}

	private synchronized void buildImagesBucketList() {
		bucketList.clear();
		if (cr == null) {
			return;
		}
		Map<String, String> thumbnails = AlbumHelper.MediaQuery.getThumbnails(cr);
		Cursor cursor = null;
		try {
			cursor = AlbumHelper.MediaQuery.queryImages(cr);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String path = cursor.getString(AlbumHelper.MediaQuery.COL_DATA);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				// The media store gives the modified time in seconds, so it is scaled to
				// milliseconds, e.g. 1000 becomes 1000000.
				long modified = cursor.getLong(AlbumHelper.MediaQuery.COL_DATE_MODIFIED) * 1000L;
				String bucketId = cursor.getString(AlbumHelper.MediaQuery.COL_BUCKET_ID);
				NewImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new NewImageBucket();
					bucket.bucketName = cursor.getString(AlbumHelper.MediaQuery.COL_BUCKET_NAME);
					// The album name is copied into both bucketName and mName.
					bucket.setmName(bucket.bucketName);
					bucket.imageList = new ArrayList<NewImageItem>();
					// The first row of a bucket is its newest, so this holds the album's latest
					// modified time.
					bucket.lastModified = modified;
					bucketList.put(bucketId, bucket);
				}
				NewImageItem item = new NewImageItem();
				item.imageId = String.valueOf(cursor.getLong(AlbumHelper.MediaQuery.COL_ID));
				item.imagePath = path;
				// Null when no existing thumbnail file was found for this id.
				item.thumbnailPath = thumbnails.get(item.imageId);
				item.lastModified = modified;
				bucket.imageList.add(item);
				bucket.count++;
			}
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			Util.print("NewAlbumHelper", "query images failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
