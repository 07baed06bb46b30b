/*
 * Produces derived bitmaps and drawables for the UI: circular, bordered, rounded-corner, grayscale
 * and resized images, solid circles and rings, and state-list selectors, plus conversions between
 * Bitmap, Drawable and PNG bytes and a sampled file decoder. The masked shapes draw a white shape
 * onto a transparent ARGB_8888 canvas, then draw the source with SRC_IN so only pixels inside the
 * shape remain. Input bitmaps are only read, never drawn on; getRoundedBlodBitmap draws its border
 * onto the new circle it just made.
 */
package com.zallevan.officehelper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;

import com.zallevan.officehelper.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片处理工具：圆形/圆角头像、灰度、Drawable 与 Bitmap 互转、按尺寸压缩读取、按钮状态选择器。
 */
public class ImageTool
{
	/** 读取本地图片时长边的上限（像素） */
	private static final int MAX_DECODE_SIZE = 1080;

	/** 圆形头像：取中间的正方形裁成圆。null 返回 null */
	public static Bitmap getRoundedBitmap(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// Only the mask's alpha matters: SRC_IN keeps source pixels where this circle is opaque
		// and leaves the corners transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centre crop: a 200×100 source gives size 100, left 50, top 0, so the middle square is
		// taken.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** 带白色粗边框的圆形头像 */
	public static Bitmap getRoundedBlodBitmap(Bitmap bitmap)
	{
		Bitmap rounded = getRoundedBitmap(bitmap);
		if (rounded == null)
		{
			return null;
		}
		int size = rounded.getWidth();
		// The border is 1/20 of the diameter, but at least 2 px; size 100 gives 5 px. The radius
		// shrinks by half the stroke so the stroke stays inside the bitmap.
		float border = Math.max(2f, size / 20f);
		Canvas canvas = new Canvas(rounded);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - border / 2f, paint);
		return rounded;
	}

	/** 圆角图片，roundPx 为圆角半径（像素） */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx)
	{
		if (bitmap == null)
		{
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 应用商店图标：缩放到 size×size 并加 round 半径的圆角 */
	public static Bitmap getAppStoreIcon(Bitmap bitmap, int size, float round)
	{
		// Scales to a square first, which does not keep the aspect ratio, then rounds the corners.
		return getRoundedCornerBitmap(resize(bitmap, size), round);
	}

	/** 缩放到 size×size */
	public static Bitmap resize(Bitmap bitmap, int size)
	{
		// A non-positive size returns the input unchanged, as does null.
		if (bitmap == null || size <= 0)
		{
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	/** 灰度图（如离线联系人的头像） */
	public static Bitmap toGrayscale(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its luminance and keeps alpha.
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	/** Drawable 转 Bitmap；BitmapDrawable 直接取其 Bitmap，其他 Drawable 画到新 Bitmap 上 */
	public static Bitmap drawableToBitmapByBD(Drawable drawable)
	{
		if (drawable == null)
		{
			return null;
		}
		if (drawable instanceof BitmapDrawable)
		{
			// Returns the drawable's own Bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so they get at least a 1×1 bitmap;
		// createBitmap rejects sizes of zero or less.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Bitmap 转 BitmapDrawable */
	public static Drawable bitmapToDrawableByBD(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		Context context = MyApplication.getContext();
		// Without an application context it falls back to the deprecated constructor, which does
		// not take the display density from resources.
		return context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}

	/** Bitmap 转 PNG 字节 */
	public static byte[] bitmapToBytes(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality value.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** 按采样读取本地图片，长边不超过 1080 像素；读不到返回 null */
	public static Bitmap compressImage(String path)
	{
		if (StringUtil.isBlank(path))
		{
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// An unreadable file leaves the dimensions at -1, which gives sample 1, and the second
		// decode then returns null.
		options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int getSampleSize(int width, int height, int maxSize)
	{
		int sample = 1;
		int longSide = Math.max(width, height);
		// Doubles until the long side fits in maxSize × sample: for 4000 px, 1080 and 2160 are too
		// small but 4320 fits, so sample 4 decodes about 1000 px.
		while (longSide > maxSize * sample)
		{
			sample *= 2;
		}
		return sample;
	}

	/** 从 Uri（如裁剪结果）读取图片；读不到返回 null */
	public static Bitmap getBitmapFromUri(Uri uri)
	{
		Context context = MyApplication.getContext();
		if (uri == null || context == null)
		{
			return null;
		}
		InputStream in = null;
		try
		{
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data it cannot decode; a missing file or denied access
			// ends up as null through the catch.
			return BitmapFactory.decodeStream(in);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/** 实心圆，直径 size 像素 */
	public static Bitmap getFullCycle(int size, int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return bitmap;
	}

	/** 分组图标：直径 size 的 bgColor 实心圆，中间画缩放到 size 的 60% 的 icon */
	public static Bitmap getRoundedColorWithIcon(int size, int bgColor, Bitmap icon)
	{
		Bitmap bitmap = getFullCycle(size, bgColor);
		if (icon == null)
		{
			return bitmap;
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// The icon is scaled to 60% and centred; size 100 gives 60 px at offset 20. Integer maths
		// truncates odd sizes.
		int iconSize = size * 6 / 10;
		int offset = (size - iconSize) / 2;
		canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
				new Rect(offset, offset, offset + iconSize, offset + iconSize), paint);
		return bitmap;
	}

	/** 空心圆环，直径 size 像素 */
	public static Bitmap getStrokeCycle(int size, int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 1/30 of size, but at least 1 px, and is inset by half its width so it is
		// not clipped.
		float stroke = Math.max(1f, size / 30f);
		paint.setStrokeWidth(stroke);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke / 2f, paint);
		return bitmap;
	}

	/** 按钮状态选择器：按下、获得焦点、不可用、普通；为 null 的状态不加入 */
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed, Drawable focused,
			Drawable unable)
	{
		// StateListDrawable uses the first entry whose states match, so the order pressed,
		// focused, disabled, then the empty catch-all for normal matters; adding normal earlier
		// would hide every later state.
		StateListDrawable bg = new StateListDrawable();
		if (pressed != null)
		{
			bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		}
		if (focused != null)
		{
			bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		}
		if (unable != null)
		{
			// A negated attribute means "not enabled".
			bg.addState(new int[] { -android.R.attr.state_enabled }, unable);
		}
		if (normal != null)
		{
			bg.addState(new int[] {}, normal);
		}
		return bg;
	}
}
