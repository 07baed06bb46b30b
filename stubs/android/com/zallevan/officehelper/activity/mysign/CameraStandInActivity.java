package com.zallevan.officehelper.activity.mysign;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;

import java.io.File;

/**
 * 相机的替身：相机是设备，拍照请求（ACTION_IMAGE_CAPTURE）到这里时，把设置中指定的图片文件
 * 复制到请求给出的EXTRA_OUTPUT文件，当作拍好的照片返回。
 * 设置为 SharedPreferences 文件 "camera_stand_in" 的 "photo"（图片文件路径）。没有设置或复制失败时按取消返回。
 */
public class CameraStandInActivity extends Activity {

	public static final String PREF_NAME = "camera_stand_in";
	public static final String KEY_PHOTO = "photo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int result = RESULT_CANCELED;
		String photo = getSharedPreferences(PREF_NAME, MODE_PRIVATE).getString(KEY_PHOTO, null);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (photo != null && output != null && output.getPath() != null) {
			try {
				FileUtil.copyFile(new File(photo), new File(output.getPath()));
				result = RESULT_OK;
			} catch (Exception e) {
				Util.print("CameraStandIn", "copy photo failed: " + e);
			}
		}
		setResult(result);
		finish();
	}
}
