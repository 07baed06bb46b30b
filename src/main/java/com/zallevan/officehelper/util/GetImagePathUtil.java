/*
 * Turns a Uri, typically from a picker, into an absolute filesystem path, or null. On KITKAT and
 * later, document Uris are split by authority: external-storage ids with a "primary" volume map
 * onto the external storage root, download ids are looked up by number, and media ids by type and
 * _id. Other content Uris are queried directly for the DATA column, and file Uris return their
 * path. getDataColumn runs each content query and turns any error into null.
 */
package com.zallevan.officehelper.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把相册/文件选择器返回的 Uri 转成本地文件路径（兼容 4.4 以上的 DocumentsProvider）。
 */
public class GetImagePathUtil
{
	/** 返回 Uri 对应的文件路径，取不到时为 null */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static String getPath(Uri uri, Context context)
	{
		if (uri == null || context == null)
		{
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri))
		{
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(authority))
			{
				// docId looks like "primary:DCIM/a.jpg", which gives root + "/DCIM/a.jpg"; any
				// other volume falls through to the final null.
				String[] split = docId.split(":");
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0]))
				{
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			}
			else if ("com.android.providers.downloads.documents".equals(authority))
			{
				try
				{
					// The numeric id is appended to the public downloads content Uri; a
					// non-numeric id returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				}
				catch (NumberFormatException e)
				{
					return null;
				}
			}
			else if ("com.android.providers.media.documents".equals(authority))
			{
				// docId like "image:42" picks the images table and queries _id = 42; an unknown
				// type, or an id without ':', gives null.
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0]))
				{
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				}
				else if ("video".equals(split[0]))
				{
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				}
				else if ("audio".equals(split[0]))
				{
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri == null || split.length < 2)
				{
					return null;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
			return null;
		}
		// Content Uris that are not documents are queried for DATA directly.
		if ("content".equalsIgnoreCase(uri.getScheme()))
		{
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme()))
		{
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs)
	{
		Cursor cursor = null;
		// The query asks only for the DATA column, which holds the file's absolute path.
		String column = MediaStore.MediaColumns.DATA;
		try
		{
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs, null);
			// A null cursor or an empty result falls through to null; the cursor is closed in
			// finally on every path.
			if (cursor != null && cursor.moveToFirst())
			{
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return null;
	}
}
