/*
 * Static helpers for getting photos into the sign form. A dialog offers the camera (request code
 * 1) or the picker page (request code 20). The camera writes to tempFile, which getFilePath hands
 * back after the capture, so createTempImageFile must run before reading it. The save methods
 * write a JPEG or reuse a file, append its path to the shared BimpTools.drr list when resultCode
 * is RESULT_OK and fewer than 9 paths are held. The gallery variants also insert the file into
 * MediaStore and broadcast a media scan.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoView {
	/**
	 * Shared by the capture and retrieval calls; each new capture replaces it, so only the latest
	 * path is kept.
	 */
	private static File tempFile;

	/**
	 * 打开拍照对话框
	 * 
	 * */
	public static void momentPhotoWindow(final Activity activity,
			final int count) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Resources res = activity.getResources();
		String buttonCaptions[] = {
				res.getString(R.string.popup_new_button_caption),
				res.getString(R.string.popup_select_button_caption), };
		builder.setItems(buttonCaptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int buttonIndex) {
				// Index 0 is the first caption (new photo) and 1 the second (select), matching the
				// array order.
				switch (buttonIndex) {
				case 0:
					startCapturePhoto(activity);
					break;
				case 1:
					openSelectMoreActivity(activity, count);
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * 开启系统相机进行拍照
	 * */
	public static void startCapturePhoto(Activity activity) {
		Intent intent = new Intent();
		// 调用系统相机
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建Uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(createTempImageFile()));
		// The photo lands in the file given as EXTRA_OUTPUT; the caller's onActivityResult sees
		// request code 1.
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 开启图片选择页面
	 * */
	protected static void openSelectMoreActivity(Activity activity,
			int selectCount) {
		Intent intent = new Intent(activity, PicSelectActivity.class);
		// The picker reads the allowed count from the "selectCount" extra.
		intent.putExtra("selectCount", selectCount);
		activity.startActivityForResult(intent, 20);
	}

	/**
	 * 创建应用临时文件
	 * 
	 * @return
	 * */
	public static File createTempImageFile() {
		// Falls back to FileUtil's temp photo file when no save file is available.
		tempFile = FileUtil.getPicSaveFile();
		if (tempFile == null) {
			tempFile = FileUtil.getTempPhotoFile();
		}
		return tempFile;
	}

	/**
	 * 拍照后调用保存图片的路径
	 * 
	 * @return 文件路径
	 */
	public static File getFilePath() {
		return tempFile;
	}

	/**
	 * 将拍照获得位图保存为指定类型图片
	 * 
	 * @param activity
	 * @param bitmap
	 * */
	public static void saveCamera(Activity activity, Bitmap bitmap,
			int resultCode) {
		// 自定义存放的文件夹路径和文件名
		String file = String.valueOf(System.currentTimeMillis()) + ".jpg";
		FileOutputStream out = null;
		FileUtil.ceateDirs(activity);
		String fileName = activity.getCacheDir().getPath() + "/formats/" + file;
		String path = new File(fileName).getPath();
		try {
			out = new FileOutputStream(path);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: with 8 paths held the ninth is added; with 9 the file is still written but its
		// path is not added to the list.
		if (BimpTools.drr.size() < 9 && resultCode == Activity.RESULT_OK) {
			BimpTools.drr.add(path);
		}

	}

	/**
	 * 将拍照获得位图保存为指定类型图片
	 * 
	 * @param context
	 * @param bmp
	 * */
	public static void saveImageToGallery(Context context, Bitmap bmp,
			int resultCode) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"work attendance");
		if (!appDir.exists()) {
			// mkdir creates only the last folder, inside external storage.
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A failed write returns early, so neither the list nor the gallery is updated.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (BimpTools.drr.size() < 9 && resultCode == Activity.RESULT_OK) {
			BimpTools.drr.add(file.getPath());
		}
		// 其次把文件插入到系统图库
		try {
			// A failed gallery insert is only logged; the scan broadcast still follows.
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + file.getPath())));
	}

	public static void saveImage(Context context, File path, int resultCode) {
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"work attendance");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		try {
			// Append mode creates the file if missing without truncating it, and nothing is
			// written, so an existing photo is left intact.
			FileOutputStream fos = new FileOutputStream(path, true);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (BimpTools.drr.size() < 9 && resultCode == Activity.RESULT_OK) {
			BimpTools.drr.add(path.getPath());
		}

		// 其次把文件插入到系统图库
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					path.getAbsolutePath(), path.getName(), null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path.getPath())));
	}
}
