/*
 * Decodes large images at reduced size and turns them upright according to their EXIF orientation.
 * The result can also be written as a JPEG into a resize folder under the cache directory.
 * resizeImageFile calls getResizeRotatedBitmap, which reads the bounds first, picks a power-of-two
 * sample size, decodes, and then scales and rotates in one matrix pass.
 */
package com.zallevan.officehelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zallevan.officehelper.constants.ClientConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 大图处理：按 EXIF 方向转正并缩小到给定范围内，供上传和缩略图使用。原图不被修改。
 */
public class BigImageFileUtil
{
	/**
	 * 把图片转正后等比缩小到 maxWidth×maxHeight 以内（不放大），以 JPEG 另存到缓存目录 resize/ 下，
	 * 文件名沿用原文件名（扩展名改为 .jpg）。读不出图片或写入失败时返回原文件。
	 */
	public static File resizeImageFile(File file, int maxWidth, int maxHeight)
	{
		if (file == null || !file.exists())
		{
			return file;
		}
		Bitmap bitmap = getResizeRotatedBitmap(file, maxWidth, maxHeight);
		if (bitmap == null)
		{
			return file;
		}
		File dir = new File(FileUtil.getCacheFilePath(), "resize");
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0)
		{
			name = name.substring(0, dot);
		}
		// Files that share a base name, such as a.png and a.jpg, map to the same target, and the
		// later one overwrites it.
		File target = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(target);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, out))
			{
				return file;
			}
			return target;
		}
		catch (IOException e)
		{
			return file;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
			}
			// Runs on every return after decoding, including a failed compress, so the bitmap is
			// never handed out.
			bitmap.recycle();
		}
	}

	/** 转正并等比缩小到 maxSize×maxSize 以内的位图；读不出时为 null */
	public static Bitmap getResizeRotatedBitmap(File file, int maxSize)
	{
		return getResizeRotatedBitmap(file, maxSize, maxSize);
	}

	/** 转正并等比缩小到 maxWidth×maxHeight 以内（不放大）的位图；读不出时为 null */
	public static Bitmap getResizeRotatedBitmap(File file, int maxWidth, int maxHeight)
	{
		if (file == null || !file.exists() || maxWidth <= 0 || maxHeight <= 0)
		{
			return null;
		}
		String path = file.getPath();
		int degree = getRotateDegree(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}
		// 转正后的宽高
		int srcW = (degree == 90 || degree == 270) ? options.outHeight : options.outWidth;
		int srcH = (degree == 90 || degree == 270) ? options.outWidth : options.outHeight;
		int sample = 1;
		// Doubles the sample while one more halving still meets both limits. A 4000×3000 image
		// with 1280×960 limits gets sample 2 and decodes at 2000×1500.
		while (srcW / (sample * 2) >= maxWidth && srcH / (sample * 2) >= maxHeight)
		{
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap decoded;
		try
		{
			decoded = BitmapFactory.decodeFile(path, options);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
		if (decoded == null)
		{
			return null;
		}
		int w = (degree == 90 || degree == 270) ? decoded.getHeight() : decoded.getWidth();
		int h = (degree == 90 || degree == 270) ? decoded.getWidth() : decoded.getHeight();
		// The scale is capped at 1, so small images are never enlarged. For 2000×1500 with
		// 1280×960 limits it is 0.64, giving 1280×960.
		float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
		if (degree == 0 && scale >= 1f)
		{
			return decoded;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(degree);
		Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
		if (result != decoded)
		{
			// createBitmap can return the same object when the matrix changes nothing, so only a
			// distinct source is recycled.
			decoded.recycle();
		}
		return result;
	}

	/** EXIF 中记录的旋转角度：0、90、180 或 270 */
	private static int getRotateDegree(String path)
	{
		try
		{
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		}
		catch (IOException e)
		{
			// EXIF data that cannot be read counts as no rotation.
			return 0;
		}
	}
}
