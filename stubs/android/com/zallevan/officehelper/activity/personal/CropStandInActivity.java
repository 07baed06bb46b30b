package com.zallevan.officehelper.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zallevan.officehelper.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 裁剪程序的替身：裁剪图片是另一个程序的功能，裁剪请求（com.android.camera.action.CROP）到这里时，
 * 从 intent 的 data 所指的图片中间裁出 aspectX:aspectY 的最大区域，缩放到 outputX×outputY，
 * 写回该图片文件（调用者从那里读裁剪结果）；return-data 为 true 时同时以 extra "data" 返回裁剪后的图片。
 * 读不出图片或写不回时按取消返回。
 */
public class CropStandInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent request = getIntent();
		File file = request.getData() != null && request.getData().getPath() != null
				? new File(request.getData().getPath()) : null;
		Bitmap picture = file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (picture == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		int aspectX = request.getIntExtra("aspectX", width);
		int aspectY = request.getIntExtra("aspectY", height);
		if (width * aspectY > height * aspectX) {
			width = height * aspectX / aspectY;
		} else {
			height = width * aspectY / aspectX;
		}
		Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
				(picture.getHeight() - height) / 2, width, height);
		crop = Bitmap.createScaledBitmap(crop, request.getIntExtra("outputX", width),
				request.getIntExtra("outputY", height), true);
		try (OutputStream out = new FileOutputStream(file)) {
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			Util.print("CropStandIn", "write crop failed: " + e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent result = new Intent();
		if (request.getBooleanExtra("return-data", false)) {
			result.putExtra("data", crop);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
