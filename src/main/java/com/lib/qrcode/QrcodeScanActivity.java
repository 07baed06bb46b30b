/*
 * Scan screen that stands in for a camera. On every resume it takes an image path from the
 * launching intent, or failing that from the "qrcode_camera" preferences. It decodes that file on
 * a worker thread with QrCodeHelper.decode and shows the image on the UI thread. A found code ends
 * the activity through onQrContent. A missing path leaves the screen waiting, and an unreadable
 * file or an image without a code shows a toast.
 */
package com.lib.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * 二维码扫描界面。摄像头是设备：这里由“取景”图片代替，图片路径取自 intent extra
 * {@link #EXTRA_IMAGE_PATH}，没有时取自设置（SharedPreferences 文件 "qrcode_camera" 的 "imagePath"）。
 * 识别出内容后以 RESULT_OK 和 extra "qrContent" 返回。
 */
public class QrcodeScanActivity extends Activity {

	/** 代替摄像头画面的图片路径 */
	public static final String EXTRA_IMAGE_PATH = "qrImagePath";
	/** 代替摄像头画面的设置 */
	public static final String PREF_CAMERA = "qrcode_camera";
	public static final String PREF_IMAGE_PATH = "imagePath";

	private ImageView mPreview;
	private ImageView mLightView;
	private boolean mLightOn = false;
	/**
	 * Set on the UI thread before the worker starts and cleared in the UI callback, so a resume
	 * during decoding starts no second worker.
	 */
	private boolean mDecoding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scan);
		mPreview = (ImageView) findViewById(R.id.capture_preview);
		findViewById(R.id.ll_qrcode_actionbar_left_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button returns RESULT_CANCELED with no data, so the caller gets no
				// "qrContent".
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// 闪光灯是设备，这里只切换图标
		mLightView = (ImageView) findViewById(R.id.img_qrcode_light);
		mLightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLightOn = !mLightOn;
				mLightView.setImageResource(mLightOn ? R.mipmap.icon_qrcode_light_pressed
						: R.mipmap.icon_qrcode_light_normal);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		scan();
	}

	/** 取“摄像头”画面并识别 */
	private void scan() {
		if (mDecoding || isFinishing()) {
			return;
		}
		final String path = getImagePath();
		if (TextUtils.isEmpty(path)) {
			// 没有画面：保持取景界面，等待用户返回
			return;
		}
		mDecoding = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// File reading and decoding stay off the UI thread. decode returns null for a null
				// bitmap, so an unreadable file yields null for both values.
				final Bitmap bitmap = BitmapFactory.decodeFile(path);
				final String content = QrCodeHelper.decode(bitmap);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDecoding = false;
						// The activity may have been closed while the worker ran; in that case the
						// result is dropped.
						if (isFinishing()) {
							return;
						}
						if (bitmap == null) {
							Toast.makeText(QrcodeScanActivity.this, R.string.error_dialog_qrcode_scan_message,
									Toast.LENGTH_SHORT).show();
							return;
						}
						mPreview.setImageBitmap(bitmap);
						if (content == null) {
							Toast.makeText(QrcodeScanActivity.this, "未识别到二维码", Toast.LENGTH_SHORT).show();
						} else {
							onQrContent(content);
						}
					}
				});
			}
		}, "qrcodeDecode").start();
	}

	private String getImagePath() {
		String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (TextUtils.isEmpty(path)) {
			path = getSharedPreferences(PREF_CAMERA, Context.MODE_PRIVATE).getString(PREF_IMAGE_PATH, null);
		}
		return path;
	}

	/**
	 * 识别出二维码内容后调用：默认以 RESULT_OK 和 "qrContent" 返回调用者
	 */
	protected void onQrContent(String content) {
		Intent data = new Intent();
		data.putExtra(QrCodeHelper.EXTRA_QR_CONTENT, content);
		setResult(RESULT_OK, data);
		finish();
	}
}
