/*
 * Image file helpers built around a Context: they pick a cache directory, delete local files, and
 * write a downscaled JPEG copy of a photo. getSubnailPhoto first decodes only the bounds, then
 * picks a power-of-two sample size. It decodes the image at that size and compresses it into the
 * target file.
 */
package com.zallevan.officehelper.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具：缓存目录、删除本地图片、为要发送的照片生成缩小的图片文件。
 */
public class ImageManager {

	/** 缩略图最长边（像素） */
	private static final int MAX_SIDE = 1280;

	private Context mContext;

	public ImageManager(Context context) {
		mContext = context;
	}

	/** 缓存目录：有外部缓存目录时用它，否则用内部缓存目录 */
	public String getCachePath() {
		File dir = mContext.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, hence the
		// fallback.
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		return dir.getPath();
	}

	public void deleteLocalImage(String path) {
		if (path == null || path.length() == 0) {
			return;
		}
		File file = new File(path);
		// Only regular files are deleted; directories and missing paths are ignored.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 把照片缩小到最长边不超过 MAX_SIDE 并以 JPEG 写入 thumbFile；读不出图片或写入失败时返回 null。
	 */
	public ThumbnailPhoto getSubnailPhoto(File photoFile, File thumbFile) {
		if (photoFile == null || thumbFile == null || !photoFile.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoFile.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample until the longest side fits; e.g. for 4000 px, 4000/2=2000 is too big
		// and 4000/4=1000 fits, so the sample is 4 and the result is about 1000 px.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath(), opts);
		if (bitmap == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(thumbFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			ThumbnailPhoto photo = new ThumbnailPhoto();
			photo.thumbPictureFile = thumbFile;
			return photo;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled on every path after decoding, so it must not be used after
			// this method returns.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 缩小后的图片文件 */
	public static class ThumbnailPhoto {
		public File thumbPictureFile;
	}
}
