/*
 * Reads every image in the device media store and groups them by album bucket. The list is shared
 * behind a lazily created singleton. init must run first to supply the ContentResolver; until then
 * a build yields an empty list. A build first maps image ids to thumbnail files that exist. It
 * then walks the images newest first, so each bucket's list runs from newest to oldest and the
 * buckets are ordered by their newest image.
 */
package com.zallevan.officehelper.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zallevan.officehelper.model.WorkMomentPic;
import com.zallevan.officehelper.model.WorkMomentPicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从系统媒体库读取相册：按相册（bucket）分组的图片列表，每组内按修改时间从新到旧。
 */
public class AlbumHelper
{
	private static AlbumHelper instance;

	private ContentResolver cr;
	/** 已读取的相册，key 为 bucket id，按最新图片的先后排列 */
	private final LinkedHashMap<String, WorkMomentPic> bucketList = new LinkedHashMap<String, WorkMomentPic>();
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper()
	{
	}

	public static synchronized AlbumHelper getHelper()
	{
		if (instance == null)
		{
			instance = new AlbumHelper();
		}
		return instance;
	}

	/** 初始化，传入 ApplicationContext */
	public void init(Context context)
	{
		// Only the first non-null context is kept, and later calls do not replace the resolver.
		if (cr == null && context != null)
		{
			cr = context.getApplicationContext() != null ? context.getApplicationContext().getContentResolver()
					: context.getContentResolver();
		}
	}

	/**
	 * 相册列表。refresh 为 true 或还没有读取过时重新从媒体库读取；返回新建的列表，调用方可以修改。
	 */
	public List<WorkMomentPic> getImagesBucketList(boolean refresh)
	{
		synchronized (this)
		{
			if (refresh || !hasBuildImagesBucketList)
			{
				buildImagesBucketList();
			}
			// Callers get a new list they may edit without touching the cached map, but the
			// WorkMomentPic objects inside it are shared.
			return new ArrayList<WorkMomentPic>(bucketList.values());
		}
	}

	/** 缩略图路径，key 为图片 id */
	private Map<String, String> getThumbnails()
	{
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] projection = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = null;
		try
		{
			cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
			if (cursor != null)
			{
				int idCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
				int dataCol = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
				while (cursor.moveToNext())
				{
					String path = cursor.getString(dataCol);
					// Rows whose thumbnail file no longer exists are skipped, so those images get
					// a null thumbnailPath.
					if (path != null && new File(path).exists())
					{
						thumbnails.put(String.valueOf(cursor.getLong(idCol)), path);
					}
				}
			}
		}
		catch (Exception e)
		{
			// A failed query is logged and an empty or partial map is returned; the affected
			// images simply lack thumbnails.
			Util.print("AlbumHelper", "query thumbnails failed: " + e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return thumbnails;
	}

	private synchronized void buildImagesBucketList()
	{
		// The map is cleared before the resolver check, so calling without init produces an empty
		// list.
		bucketList.clear();
		if (cr == null)
		{
			return;
		}
		Map<String, String> thumbnails = getThumbnails();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try
		{
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor == null)
			{
				return;
			}
			int idCol = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int bucketIdCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameCol = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int dataCol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext())
			{
				String path = cursor.getString(dataCol);
				// Images whose file is gone from disk are left out, and a bucket whose files are
				// all missing never appears.
				if (path == null || !new File(path).exists())
				{
					continue;
				}
				long id = cursor.getLong(idCol);
				String bucketId = cursor.getString(bucketIdCol);
				WorkMomentPic bucket = bucketList.get(bucketId);
				if (bucket == null)
				{
					bucket = new WorkMomentPic();
					bucket.bucketName = cursor.getString(bucketNameCol);
					bucket.imageList = new ArrayList<WorkMomentPicItem>();
					bucketList.put(bucketId, bucket);
				}
				WorkMomentPicItem item = new WorkMomentPicItem();
				item.imageId = String.valueOf(id);
				item.imagePath = path;
				item.thumbnailPath = thumbnails.get(item.imageId);
				item.imagelUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				bucket.imageList.add(item);
				bucket.count++;
			}
			// The flag is set only after the whole cursor is read. If the query throws, it stays
			// false and the next call reads the store again, while this call returns whatever was
			// collected so far.
			hasBuildImagesBucketList = true;
		}
		catch (Exception e)
		{
			Util.print("AlbumHelper", "query images failed: " + e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
