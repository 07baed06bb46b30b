/*
 * Opens the scan screen for a result and turns a bitmap or an image file into QR text with zxing.
 * goToQrcodeScanActivity launches QrcodeScanActivity with request code 111. That screen calls
 * decode on a worker thread and hands the text back under "qrContent". decodeFile loads a file,
 * delegates to decode, then frees the bitmap.
 */
package com.lib.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描的入口：打开扫描界面（结果以 RESULT_OK 和 extra "qrContent" 交回，请求码 111），
 * 以及用 zxing 从一张图片中识别二维码。摄像头是设备，扫描界面把拿到的图片交给这里识别。
 */
public class QrCodeHelper {

	/** 打开扫描界面用的请求码（MainActivity 和 WebAppActivity 的 onActivityResult 按 111 处理） */
	public static final int REQUEST_CODE_SCAN = 111;
	/** 扫描结果在返回 Intent 中的 key */
	public static final String EXTRA_QR_CONTENT = "qrContent";

	private QrCodeHelper() {
	}

	/** 打开二维码扫描界面，结果回到 activity 的 onActivityResult */
	public static void goToQrcodeScanActivity(Activity activity) {
		Intent intent = new Intent(activity, QrcodeScanActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	/** 识别图片中的二维码，识别不出时返回 null */
	public static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, read row by row with a stride of width; for example, a 640x480
		// image gives a 307200-element array.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		// The hints restrict the reader to QR codes, read the content as UTF-8 and search harder,
		// which suits a single still image.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	/** 识别图片文件中的二维码，文件读不出或识别不出时返回 null */
	public static String decodeFile(String imagePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			return null;
		}
		try {
			return decode(bitmap);
		} finally {
			// decode has already copied the pixels into its own array, so the bitmap is freed
			// whether decode returns text or null or throws.
			bitmap.recycle();
		}
	}
}
