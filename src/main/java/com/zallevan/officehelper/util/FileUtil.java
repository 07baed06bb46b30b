/*
 * Resolves the app's cache, picture and download folders, creates file handles inside them, and
 * fills them by copying, bitmap compression or HTTP download. Most cache paths come from
 * getCacheFilePath, which prefers the external cache dir and falls back to the internal one.
 * getCacheSubDir builds named subfolders under that path on demand. The formats/ helpers instead
 * always use the internal cache dir. saveTempPic runs download on a new thread and posts the
 * result through the main looper, and streams are closed with closeQuietly so a failed close never
 * replaces a result.
 */
package com.zallevan.officehelper.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ClientConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具：应用缓存目录、图片保存目录、临时照片、复制/删除、下载到临时文件、打开文件。
 * 缓存放在应用的外部缓存目录（不可用时用内部缓存目录）；保存到相册的图片放在 Pictures/OfficeHelper。
 */
public class FileUtil
{
	/** 相册、附件等公共目录下本应用的文件夹名 */
	private static final String APP_DIR_NAME = "OfficeHelper";
	/** 拍照/选图后压缩图片存放的缓存子目录（与 PhotoView、BribeActivity 一致） */
	private static final String FORMATS_DIR = "/formats/";

	/**
	 * Callback for saveTempPic, called once per call from a Handler bound to the main looper.
	 */
	public interface OnSaveFinish
	{
		/** 保存完成，失败时 file 为 null；在主线程回调 */
		void OnSaveFinish(File file);
	}

	/**
	 * True only for a read-write mount; a read-only mount reports a different state and counts as
	 * unavailable.
	 */
	private static boolean isSdcardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 应用缓存目录的路径：外部缓存目录，不可用时为内部缓存目录 */
	public static String getCacheFilePath()
	{
		Context context = MyApplication.getContext();
		File dir = null;
		if (isSdcardMounted())
		{
			dir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even while storage is mounted, so the internal cache
		// dir is the fallback in both cases.
		if (dir == null)
		{
			dir = context.getCacheDir();
		}
		return dir.getPath();
	}

	/**
	 * Creates the subfolder under the cache path when absent; the mkdirs result is not checked, so
	 * callers get the File either way.
	 */
	private static File getCacheSubDir(String name)
	{
		File dir = new File(getCacheFilePath(), name);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		return dir;
	}

	/** 相册中的保存目录 Pictures/OfficeHelper；没有 SD 卡或建不了目录时为 null */
	public static File getPicSaveDir()
	{
		if (!isSdcardMounted())
		{
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_DIR_NAME);
		// Returns null only when the folder is missing and mkdirs also fails; an existing folder
		// is returned as is.
		if (!dir.exists() && !dir.mkdirs())
		{
			return null;
		}
		return dir;
	}

	/** 相册保存目录中的新图片文件 IMG_yyyyMMdd_HHmmss.jpg；没有保存目录时为 null */
	public static File getPicSaveFile()
	{
		File dir = getPicSaveDir();
		if (dir == null)
		{
			return null;
		}
		// The timestamp has one-second resolution, so two calls within the same second produce the
		// same File.
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
		return new File(dir, name);
	}

	/** 缓存目录 temp/ 下以当前毫秒命名的临时照片文件 */
	public static File getTempPhotoFile()
	{
		// The name uses the current millisecond; the file itself is not created here, only its
		// parent folder.
		return new File(getCacheSubDir("temp"), "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** 拍照用的图片文件：优先放相册目录，不可用时放缓存临时目录 */
	public static File createTempImageFile()
	{
		// Falls back to cache temp/ when storage is unmounted or the pictures folder cannot be
		// made, so a File is returned in both cases.
		File file = getPicSaveFile();
		if (file == null)
		{
			file = getTempPhotoFile();
		}
		return file;
	}

	/** 邮件附件下载目录 Download/OfficeHelper；没有 SD 卡或建不了目录时为 null */
	public static File getMailAttachmentFile()
	{
		if (!isSdcardMounted())
		{
			return null;
		}
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APP_DIR_NAME);
		if (!dir.exists() && !dir.mkdirs())
		{
			return null;
		}
		return dir;
	}

	/** 取 URL 最后一段作文件名（去掉 ? 之后的参数） */
	private static String getFileName(String url)
	{
		String name = url == null ? "" : url;
		int q = name.indexOf('?');
		if (q >= 0)
		{
			name = name.substring(0, q);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		// A null URL, or one ending in '/', leaves an empty name, which is replaced by the current
		// milliseconds.
		return name.length() == 0 ? String.valueOf(System.currentTimeMillis()) : name;
	}

	/** 应用新版本安装包的下载文件：缓存目录 apkUpdate/ 下，文件名取自下载地址（如 app_2.3.1.apk） */
	public static File getAppUpdateFile(String path)
	{
		return new File(getCacheSubDir("apkUpdate"), getFileName(path));
	}

	/** 应用商店安装包的下载文件：缓存目录 apkDownload/ 下，文件名取自下载地址 */
	public static File getAppDownloadFile(String url)
	{
		return new File(getCacheSubDir("apkDownload"), getFileName(url));
	}

	/** 建好压缩图片目录 cacheDir/formats/ */
	public static void ceateDirs(Context context)
	{
		// Built from the internal cache dir, unlike getCacheFilePath, so formats/ never moves to
		// external storage.
		File dir = new File(context.getCacheDir().getPath() + FORMATS_DIR);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
	}

	/** 把位图按 JPEG 存为 cacheDir/formats/&lt;name&gt;.JPEG */
	public static void saveBitmap(Bitmap bitmap, String name, Context context)
	{
		if (bitmap == null || context == null)
		{
			return;
		}
		ceateDirs(context);
		// An existing file with the same name is overwritten; quality comes from
		// ClientConfig.IMAGE_COMPRESS_RATE and the write result is discarded.
		File file = new File(context.getCacheDir().getPath() + FORMATS_DIR + name + ".JPEG");
		writeBitmap(bitmap, file, ClientConfig.IMAGE_COMPRESS_RATE);
	}

	/** 把位图按 JPEG 写到 file，成功时返回文件路径，失败时返回 null */
	public static String saveBitmapToFile(File file, Bitmap bitmap)
	{
		if (file == null || bitmap == null)
		{
			return null;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		// Writes at full JPEG quality 100, unlike saveBitmap.
		return writeBitmap(bitmap, file, 100) ? file.getPath() : null;
	}

	/**
	 * Returns compress's own result; an IOException while opening the stream, such as a missing
	 * parent folder, gives false. The stream is closed on every path.
	 */
	private static boolean writeBitmap(Bitmap bitmap, File file, int quality)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		catch (IOException e)
		{
			return false;
		}
		finally
		{
			closeQuietly(out);
		}
	}

	/** 删除压缩图片目录 cacheDir/formats/ 中的文件 */
	public static void deleteDir(Context context)
	{
		// Empties formats/ but keeps the folder itself.
		deleteDir(new File(context.getCacheDir().getPath() + FORMATS_DIR));
	}

	/** 删除目录下的全部文件和子目录（目录本身保留）；参数是文件时删除该文件 */
	public static void deleteDir(File dir)
	{
		if (dir == null || !dir.exists())
		{
			return;
		}
		if (dir.isFile())
		{
			dir.delete();
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable folder or an I/O error, and then nothing is
		// deleted.
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			// Subfolders are emptied first, because delete only removes an empty folder; failed
			// deletions are ignored.
			if (f.isDirectory())
			{
				deleteDir(f);
			}
			f.delete();
		}
	}

	/** 复制文件，目标所在目录不存在时先建好 */
	public static void copyFile(File src, File dst) throws IOException
	{
		// Null arguments raise IOException rather than NullPointerException, so callers handle a
		// single exception type.
		if (src == null || dst == null)
		{
			throw new IOException("file is null");
		}
		File parent = dst.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		// The input is opened before try: if that throws, nothing is open yet; if the output fails
		// to open, finally still closes the input.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			out.flush();
		}
		finally
		{
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/** 通知媒体库扫描新图片，使其出现在相册中 */
	public static void refreshImageFile(Context context, File file)
	{
		if (context == null || file == null)
		{
			return;
		}
		// Passes no MIME types and no completion callback, so the call returns without waiting for
		// the scan.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { file.getPath() }, null, null);
	}

	/** Uri 对应的本地文件，取不到路径时为 null */
	public static File getFile(Context context, Uri uri)
	{
		String path = GetImagePathUtil.getPath(uri, context);
		return path == null ? null : new File(path);
	}

	/** 用系统中能处理该类型的应用打开文件；mimetype 为空时按扩展名判断 */
	public static void openFile(File file, String mimetype)
	{
		Context context = MyApplication.getContext();
		if (file == null || context == null)
		{
			return;
		}
		String type = mimetype;
		if (StringUtil.isBlank(type))
		{
			String name = file.getName();
			// Takes the text after the last '.', lowercased with Locale.US so the lookup does not
			// depend on the device locale; e.g. "Report.PDF" gives "pdf". A name without a dot
			// gives an empty extension.
			String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			if (type == null)
			{
				type = "*/*";
			}
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the application context, not an Activity, starts the
		// intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Util.sendToast("没有可以打开此文件的应用");
		}
		catch (RuntimeException e)
		{
			// 如 Android 7.0 以上不允许把 file:// 地址交给其他应用
			Util.print("openFile failed: " + e);
			Util.sendToast("无法打开此文件");
		}
	}

	/**
	 * 文件大小（字节）转为显示文字：小于 1KB 为 "nB"，小于 1MB 为 "x.xxKB"，小于 1GB 为 "x.xxMB"，
	 * 否则为 "x.xxGB"，最多两位小数，如 1536 为 "1.5KB"。
	 */
	public static String convertSize(long size)
	{
		// "0.##" drops trailing zeros and uses the default locale's decimal separator. E.g. 1536 /
		// 1024.0 = 1.5 gives "1.5KB", and 1048576 gives "1MB". Negative sizes take the first
		// branch.
		DecimalFormat df = new DecimalFormat("0.##");
		if (size < 1024)
		{
			return size + "B";
		}
		if (size < 1024L * 1024)
		{
			return df.format(size / 1024.0) + "KB";
		}
		if (size < 1024L * 1024 * 1024)
		{
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 在后台把 url 的图片下载到缓存 temp/ 目录，完成后在主线程回调（失败时为 null）。
	 */
	public static void saveTempPic(final String url, final OnSaveFinish onSaveFinish)
	{
		// Runs on a new raw thread, so the caller returns at once.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String name = getFileName(url);
				// Names without a dot get ".jpg"; e.g. a URL ending in "/avatar?id=3" gives
				// "avatar.jpg".
				if (name.indexOf('.') < 0)
				{
					name = name + ".jpg";
				}
				File file = new File(getCacheSubDir("temp"), name);
				// A successful download replaces any earlier file with the same name in temp/.
				final File result = download(url, file) ? file : null;
				// Posting to the main looper moves the callback to the UI thread, whichever thread
				// ran the download.
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						if (onSaveFinish != null)
						{
							onSaveFinish.OnSaveFinish(result);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 同步下载 url 到 target（先写临时文件，成功后改名）。在后台线程调用。
	 */
	static boolean download(String url, File target)
	{
		if (StringUtil.isBlank(url) || target == null)
		{
			return false;
		}
		File parent = target.getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		// Bytes go to "<target>.tmp" first so a partial download never leaves a truncated target;
		// finally deletes the tmp file on every exit, and after a successful rename it no longer
		// exists.
		File tmp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 15 s to connect and 30 s between reads.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Only 200 counts as success; any other final status returns false before anything is
			// written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
			out.flush();
			// The output is closed and nulled before the rename so the file handle is released and
			// finally does not close it again.
			closeQuietly(out);
			out = null;
			// File.renameTo behaviour with an existing destination depends on the platform, so the
			// old target is deleted first.
			if (target.exists())
			{
				target.delete();
			}
			return tmp.renameTo(target);
		}
		catch (Exception e)
		{
			// Any failure returns false, including a malformed URL or a non-HTTP scheme that fails
			// the HttpURLConnection cast.
			return false;
		}
		finally
		{
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null)
			{
				conn.disconnect();
			}
			if (tmp.exists())
			{
				tmp.delete();
			}
		}
	}

	/**
	 * Swallows close errors so cleanup never masks the method's result or its original exception.
	 */
	private static void closeQuietly(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
