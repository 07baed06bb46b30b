/*
 * Shows one picture full screen, lets the user drag it with one finger and pinch-zoom it with two,
 * and closes on a quick tap. onCreate reads the launch extras and the server address and wires the
 * toolbar and the touch handling. onResume then picks the source: a remote picture, loaded by
 * Universal Image Loader from the server address plus photoUrl, when the flag extra is true, or a
 * local file when the action is "-1". Local pictures are fitted and centred through the shared
 * matrix, which the touch listener then transforms. The save button downloads the remote picture
 * into the picture save folder.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

public class ViewPhotoActivity extends BaseActivityWithPattern {

	private String messageIdString; // 该显示图片所属消息的id
	// These matrices will be used to move and zoom image
	Matrix matrix = new Matrix();
	/**
	 * matrix is what the ImageView shows; savedMatrix snapshots it when a gesture starts, so each
	 * move is applied to that snapshot instead of piling onto the previous move.
	 */
	Matrix savedMatrix = new Matrix();
	private static final String TAG = "Touch";
	@SuppressWarnings("unused")
	private static final double ZOOM_IN_SCALE = 1.25;
	@SuppressWarnings("unused")
	private static final double ZOOM_OUT_SCALE = 0.8;

	// These PointFs are used to store the start point and the pinch mid point
	PointF start = new PointF();
	PointF mid = new PointF();
	private MessageDataUpdate mMessageDataUpdate;
	private ProgressBar loadPhotoProgressBar;
	private Bitmap photoBitmap;
	private ImageView photoImageView;
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	private int zoom_level = 0;
	
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * The mode becomes DRAG when the first finger goes down, ZOOM once a second finger lands more
	 * than 10 pixels away, and NONE when a second finger lifts.
	 */
	int mode = NONE;

	float oldDist;

	private Button zoomIn, zoomOut;
	/**
	 * When true, the picture comes from photoUrl on the server; otherwise the Intent action
	 * decides the source.
	 */
	boolean flag = false;// 群成员头像
	String photoUrl = "";// 头像路径
	Bitmap bit = null;
	ToolBar toolBar;
	private ImageView view;
	AsyncImageLoader imageLoader;
	private Bitmap zoomedBMP;
	private Bitmap bmp;
	String url = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_photo);
		// The Intent action carries the message id; the value -1 marks a local picture whose path
		// is in the localPicPath extra.
		messageIdString = getIntent().getAction();
		try {
			flag = getIntent().getBooleanExtra("flag", false);
			if (flag) {
				photoUrl = getIntent().getStringExtra("photoUrl");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server address is put in front of photoUrl both for display and for saving.
		url = mSharedPreferences.getString("serverURL", "");
		ToolBar toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.setToolbarCentreText("");
		toolBar.showRightTextButton();
		toolBar.setToolbarRightText("保存");
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The file name keeps a leading slash, e.g. "/a/b.jpg" gives "/b.jpg", because
				// the save path below concatenates it directly. Nothing is saved when photoUrl
				// is empty.
				if (StringUtil.isNotBlank(photoUrl)) {
					saveMessagePic(url + photoUrl, "/" + photoUrl.substring(photoUrl
							.lastIndexOf("/") + 1));
				}
			}
		});
		imageLoader = new AsyncImageLoader();
		loadPhotoProgressBar = (ProgressBar) findViewById(R.id.view_message_view_photo_progress);
		photoImageView = (ImageView) findViewById(R.id.view_message_view_photo);
		photoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		photoImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				boolean result = false;
				// Masking with ACTION_MASK strips the pointer index, so a second finger's down and
				// up events match the pointer cases.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// This case returns false, so the ImageView's own touch handling also receives
					// the event; that keeps later events arriving and lets a tap reach the click
					// listener.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					Log.d(TAG, "mode=DRAG");
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					Log.d(TAG, "oldDist=" + oldDist);
					// A second finger closer than 10 pixels is ignored, which keeps the zoom ratio
					// below from dividing by a near-zero distance.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
						Log.d(TAG, "mode=ZOOM");
					}
					result = true;
					break;

				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					Log.d(TAG, "mode=NONE");
					result = true;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						Log.d(TAG, "newDist=" + newDist);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// The scale is the current finger spacing over the spacing at the
							// pinch start; for example 300 over 150 doubles the picture around the
							// saved midpoint.
							float scale = (newDist / oldDist);
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					view.setImageMatrix(matrix);
					result = true;
					break;
				case MotionEvent.ACTION_UP:
					// A short, nearly motionless touch is left unconsumed so it acts as a click
					float movedDistance = (float) Math.sqrt((event.getX(0) - start.x) * (event.getX(0) - start.x)
							+ (event.getY(0) - start.y) * (event.getY(0) - start.y));
					long movedTime = event.getEventTime() - event.getDownTime();
					// For example, a 3 pixel move lifted after 80 ms counts as a tap, while 3
					// pixels after 150 ms, or 8 pixels at any speed, is consumed.
					if (movedDistance < 5 && movedTime < 100) {
						result = false;
					} else {
						result = true;
					}
					break;
				}
				return result;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flag) {
			ImageTool.drawableToBitmapByBD(getResources().getDrawable(R.drawable.view_message_image_loading));
			if (StringUtil.isNotBlank(photoUrl)) {
				// The remote picture is requested only when photoUrl is non-blank; the loader sets
				// it on the view asynchronously, and displayImageCenter's fit is not applied to
				// it.
				ImageLoader.getInstance().displayImage(url + photoUrl, photoImageView);
			}
		} else {
			displayPreview(messageIdString);
			if ("-1".equals(messageIdString)) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(new File(getIntent().getStringExtra("localPicPath")));
					displayImageCenter(photoImageView, BitmapFactory.decodeStream(in));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void displayImageCenter(ImageView image, Bitmap bitmap) {
		float screenHeight;
		float screenWidth;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			screenHeight = size.y;
			screenWidth = size.x;
		} else {
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		}
		// The status bar height is read through reflection on the platform's internal dimension
		// resources; if any step fails it stays 0 and the full screen height is used.
		int statusHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		screenHeight -= statusHeight;
		float bitmapHeight = bitmap.getHeight();
		float bitmapWidth = bitmap.getWidth();
		float hScale = screenHeight / bitmapHeight;
		float wScale = screenWidth / bitmapWidth;
		float scale = hScale > wScale ? wScale : hScale; // 取较小的，不然横向或者竖向方向的图像可能放不下去
		matrix.reset();
		matrix.postTranslate((screenWidth - (bitmapWidth * scale)) / 2, (screenHeight - (bitmapHeight * scale)) / 2);
		// Scaling about the corner that was just translated keeps that corner fixed, so the net
		// effect is to scale first and then shift by the centring offset.
		matrix.postScale(scale, scale, (screenWidth - (bitmapWidth * scale)) / 2, (screenHeight - (bitmapHeight * scale)) / 2);
		image.setImageMatrix(matrix);
		image.setImageBitmap(bitmap);
	}

	private void displayPreview(String messageId) {
		String picPathString = null;
		if (picPathString != null) {
			displayImageCenter(photoImageView, BitmapFactory.decodeFile(picPathString));
		}
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Downloads bigUrl and, once it finishes, copies the result into the picture save folder under
	 * imgName, passes the copy to FileUtil.refreshImageFile and toasts the outcome. A null URL or
	 * a missing save folder fails at once with a toast.
	 */
	protected void saveMessagePic(String bigUrl, String imgName) {
		Util.sendToast(getString(R.string.message_session_save_pic_start));
		if (null == bigUrl) {
			Util.sendToast(getString(R.string.message_session_save_pic_failed));
			return;
		}
		final File dir = FileUtil.getPicSaveDir();
		if (null == dir) {
			Util.sendToast(getString(R.string.message_session_save_pic_failed));
			return;
		}
		// imgName begins with a slash, so joining it to the folder path as a string puts the file
		// inside that folder.
		final File file = new File(dir + imgName);
		DownlaodFile.downloadFile(bigUrl);
		// The listener is registered right after the download starts and is keyed by the same URL;
		// only the finish callback does any work.
		DownlaodFile.requestUpdateProgress(bigUrl, new DownlaodFile.OnDownlaodUpdate() {

			@Override
			public void progressUpdate(int taskIndex, int progress, String accid) {

			}

			@Override
			public void downloadFinish(File targetFile, String accid) {
				try {

					// A copy that fails with FileNotFoundException or IOException toasts failure
					// and logs the exception type instead of the success toast.
					FileUtil.copyFile(targetFile, file);
					FileUtil.refreshImageFile(ViewPhotoActivity.this, file);
					Util.sendToast(getString(R.string.message_session_save_pic_success));

				} catch (FileNotFoundException e) {
					Util.sendToast(getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "FileNotFoundException");
					return;

				} catch (IOException e) {
					Util.sendToast(getString(R.string.message_session_save_pic_failed));
					Util.print("ImageFileCache", "IOException");
					return;
				}
			}
		});
	}

}
