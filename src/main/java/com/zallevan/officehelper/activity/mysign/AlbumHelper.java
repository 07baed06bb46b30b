/*
 * Reads every image from the system media store and groups them into albums (AddPicObject) keyed
 * by bucket id, each holding PicItemObject entries with the image path and thumbnail path. One
 * shared instance must get a Context through init before the first getImagesBucketList; with no
 * ContentResolver the list comes back empty. The nested MediaQuery runs the two media store
 * queries that NewAlbumHelper also uses, so its column indices must stay in step with the
 * projection in queryImages.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallevan.officehelper.activity.mysign.mode.AddPicObject;
import com.zallevan.officehelper.activity.mysign.mode.PicItemObject;
import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤选图：从系统媒体库读取按相册分组的图片（AddPicObject），组内按修改时间从新到旧
 */
public class AlbumHelper {
	/**
	 * Created lazily by getHelper and holds the cached album map for the whole process.
	 */
	private static AlbumHelper instance;

	private ContentResolver cr;
	/**
	 * Keyed by bucket id. Insertion order keeps albums in the order their newest image appears in
	 * the cursor.
	 */
	private final LinkedHashMap<String, AddPicObject> bucketList = new LinkedHashMap<String, AddPicObject>();
	/**
	 * Set only after a full cursor pass succeeds, so a missing resolver or a failed first query
	 * makes the next call retry.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 初始化，传入 ApplicationContext */
	public void init(Context context) {
		// The first non-null context wins, and later calls keep the existing resolver.
		if (cr == null && context != null) {
			cr = context.getContentResolver();
		}
	}

	/**
	 * 相册列表。refresh 为 true 或还没读取过时重新从媒体库读取
	 */
	public List<AddPicObject> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list over the cached album objects, so adding or removing entries in it leaves the
		// cache alone.
		return new ArrayList<AddPicObject>(bucketList.values());
	}

	private synchronized void buildImagesBucketList() {
		// Cleared first, so a rebuild never mixes stale albums with new ones. With no resolver the
		// cache stays empty.
		bucketList.clear();
		if (cr == null) {
			return;
		}
		// Thumbnails are loaded up front into a map, so each image row needs a lookup rather than
		// another query.
		Map<String, String> thumbnails = MediaQuery.getThumbnails(cr);
		Cursor cursor = null;
		try {
			cursor = MediaQuery.queryImages(cr);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String path = cursor.getString(MediaQuery.COL_DATA);
				// Rows whose file no longer exists on disk are skipped, so album counts include
				// only existing files.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String bucketId = cursor.getString(MediaQuery.COL_BUCKET_ID);
				AddPicObject bucket = bucketList.get(bucketId);
				// Rows arrive newest first, so the first row of a bucket creates it. For example,
				// A(X, 300), B(Y, 200), C(X, 100) gives album X=[A, C] and then Y=[B].
				if (bucket == null) {
					bucket = new AddPicObject();
					bucket.bucketName = cursor.getString(MediaQuery.COL_BUCKET_NAME);
					bucket.imageList = new ArrayList<PicItemObject>();
					bucketList.put(bucketId, bucket);
				}
				PicItemObject item = new PicItemObject();
				item.imageId = String.valueOf(cursor.getLong(MediaQuery.COL_ID));
				item.imagePath = path;
				// Null when the thumbnail map has no existing file for this id.
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			Util.print("AlbumHelper", "query images failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 媒体库查询（AlbumHelper 与 NewAlbumHelper 共用）
	 */
	static class MediaQuery {
		/**
		 * Indices into the queryImages projection; reorder both together.
		 */
		static final int COL_ID = 0;
		static final int COL_BUCKET_ID = 1;
		static final int COL_BUCKET_NAME = 2;
		static final int COL_DATA = 3;
		static final int COL_DATE_MODIFIED = 4;

		/** 全部图片，按修改时间从新到旧，列顺序见 COL_* */
		static Cursor queryImages(ContentResolver cr) {
			String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATE_MODIFIED };
			return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		}

		/** 缩略图路径，key 为图片 id */
		static Map<String, String> getThumbnails(ContentResolver cr) {
			Map<String, String> thumbnails = new HashMap<String, String>();
			String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
			Cursor cursor = null;
			try {
				// Column 0 is IMAGE_ID and column 1 is DATA, matching the projection order.
				cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(1);
						// Only thumbnails whose file exists are recorded. A failed query yields an
						// empty or partial map rather than an exception.
						if (path != null && new File(path).exists()) {
							thumbnails.put(String.valueOf(cursor.getLong(0)), path);
						}
					}
				}
			} catch (Exception e) {
				Util.print("AlbumHelper", "query thumbnails failed: " + e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return thumbnails;
		}
	}
}
