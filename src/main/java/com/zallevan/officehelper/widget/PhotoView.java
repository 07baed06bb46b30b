/*
 * Static helpers for the work-moment screens. The popup methods show a two-item list or a custom
 * dialog whose choices start the camera, an image picker or an in-app screen. Camera and picker
 * results return to the calling Activity under ClientConfig request codes, which its
 * onActivityResult must tell apart. saveCamera and saveMsgCamera write a Bitmap as JPEG into the
 * cache directory's formats folder, and saveCamera also adds the path to the shared BimpTools.drr
 * list. popupWindowReview shows a comment input bar and uses hideKeyboard, showExpression and
 * delExpression for its keyboard and expression panel.
 */
package com.zallevan.officehelper.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentActivity;
import com.zallevan.officehelper.activity.WorkMomentMessageActivity;
import com.zallevan.officehelper.activity.WorkMomentPicActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.protocol.send.WorkMomentReviewSend;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoView {

	/**
	 * 创建弹出窗口
	 */
	public static void popupNewPhotoWindow(final Activity activity) {

		// which is the tapped item's index in the array given to setItems, so cases 0 and 1 must
		// stay in the same order as the two captions.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent();
				switch (which) {
				case 0: // 新建
					// Without EXTRA_OUTPUT the camera app returns only a small preview bitmap, in
					// the result intent's data extra.
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					activity.startActivityForResult(intent, ClientConfig.NEW_PICTURE_REQUEST);
					break;

				case 1: // 选择
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent, ClientConfig.SELECT_PICTURE_REQUEST);
					break;

				default:
					break;
				}

			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setItems(new String[] {
				activity.getString(R.string.popup_new_button_caption),
				activity.getString(R.string.popup_select_button_caption) },
				listener);
		builder.show();
	}
	
	/**
	 * 加载背景
	 */
	public static void popupBgImageWindow(final Activity activity) {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent();
				switch (which) {
				case 0: // 新建
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image into the file from
					// createFile, not into the result intent. createFile runs on every tap, so
					// each capture starts from a freshly created empty file.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(createFile()));
					activity.startActivityForResult(intent,
							ClientConfig.BG_PICTURE_REQUEST);
					break;

				case 1: // 选择
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Uses the same SELECT_PICTURE_REQUEST code as popupNewPhotoWindow, so the
					// request code alone does not show which popup started the pick.
					activity.startActivityForResult(intent, ClientConfig.SELECT_PICTURE_REQUEST);
					break;

				default:
					break;
				}

			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setItems(new String[] {
				activity.getString(R.string.popup_new_button_caption),
				activity.getString(R.string.popup_select_button_caption) },
				listener);
		builder.show();
	}
	
	public static void saveCamera(final Activity activity, Bitmap bm, int resultCode) {
		// A millisecond timestamp becomes the file name, placed under the cache directory's
		// formats folder.
		String name = System.currentTimeMillis() + ".jpg";
		FileOutputStream fos = null;
		FileUtil.ceateDirs(activity);
		String postfix = activity.getCacheDir().getPath() + "/formats/";
		String fileName = postfix + name;
		String fn = new File(fileName).getPath();
		// compress writes straight to the stream at quality ClientConfig.IMAGE_COMPRESS_RATE (0 to
		// 100 for JPEG). If the file cannot be opened, the error is only printed and fos stays
		// null, so the finally block skips flush and close.
		try {
			fos = new FileOutputStream(fileName);
			bm.compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The path is added to the shared BimpTools.drr list only while
		// it holds fewer than 9 entries; otherwise the file is still written but not listed.
		if (BimpTools.drr.size() < 9 && resultCode == Activity.RESULT_OK) {
			// The path is listed only for a RESULT_OK resultCode, while the JPEG above is written
			// whatever that code is.
			BimpTools.drr.add(fn);
		}
	}
	
	/**
	 * Performs the same JPEG write as saveCamera, but hands the path back to the caller instead of
	 * adding it to BimpTools.drr.
	 */
	public static String saveMsgCamera(Activity context, Bitmap bitmap, int resultCode) {
		String name = System.currentTimeMillis() + ".jpg";
		FileOutputStream fos = null;
		FileUtil.ceateDirs(context);
		String postfix = context.getCacheDir().getPath() + "/formats/";
		String fileName = postfix + name;
		String fn = new File(fileName).getPath();
		try {
			fos = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fn;
	}
	
	public static void popupWindowReview(final BaseActivityWithPattern context, final int msgId, final String userId, final String userName) {
		// Inflated without a parent; the PopupWindow constructor below supplies full width and
		// content height.
		RelativeLayout layout = (RelativeLayout) (LayoutInflater.from(context)).inflate(R.layout.activity_work_moment_message_footer, null);
		final ImageButton sendBtn = (ImageButton) layout.findViewById(R.id.moment_message_footer_send_btn);
		final ImageButton exBtn = (ImageButton) layout.findViewById(R.id.moment_message_footer_expression_btn);
		final RelativeLayout exLayout = (RelativeLayout) layout.findViewById(R.id.message_send_expression_layout);
		final ImageView delBtn = (ImageView) layout.findViewById(R.id.message_send_del_btn);
		final EditText editText = (EditText) layout.findViewById(R.id.moment_message_footer_text_input_edit);

		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// ADJUST_RESIZE lets the popup shrink when the soft keyboard opens, so the input bar stays
		// in view.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		// Together with the outside-touchable and focusable settings, a non-null background lets
		// the popup close on an outside touch or on back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the activity's decor view with NO_GRAVITY and zero offsets, which is the
		// top-left of the window.
		popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		// A non-blank userId marks a reply to that user. userName fills the placeholder in
		// work_moment_msg_review, and the result becomes the hint.
		if (StringUtil.isNotBlank(userId)) {
			String s = context.getString(R.string.work_moment_msg_review);
			s = String.format(s, userName);
			editText.setHint(s);
		}
		sendBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The popup is dismissed before the review is built from the field's text. favour
				// and type are fixed at 1, and reviewer is an empty string.
				popupWindow.dismiss();
            	WorkMomentReviewSend reviewSend = new WorkMomentReviewSend();
				reviewSend.setContent(editText.getText().toString());
				reviewSend.setFavour(1);
				reviewSend.setMsgId(msgId);
				reviewSend.setReviewer("");
				reviewSend.setType(1);
				reviewSend.setUserId(userId);
				WorkMomentActivity workMomentActivity = new WorkMomentActivity();
				workMomentActivity.sendReviewMsg(reviewSend);
			}
		});
		
		exBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is closed on every tap, even when the tap hides the panel.
				PhotoView.hideKeyboard(context, editText);
				PhotoView.showExpression(exLayout);
			}
		});
		
		// An empty listener still makes the panel clickable, so taps on its background are
		// consumed instead of reaching the views underneath.
		exLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			}
		});
		
		delBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PhotoView.delExpression(editText);
			}
		});
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token; flags of 0 hide the keyboard however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showExpression(RelativeLayout exLayout) {
		// Any state other than GONE, including INVISIBLE, turns into GONE, so each call flips
		// between shown and removed from layout.
		if (exLayout.getVisibility() == RelativeLayout.GONE) {
			exLayout.setVisibility(RelativeLayout.VISIBLE);
		} else {
			exLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	public static void delExpression(EditText editText) {
		String text = editText.getText().toString();
		// Removes one character before the cursor. With text abc and the cursor at 2, range 1 to 2
		// is deleted and ac remains. start > 0 skips the cursor at the very start and the
		// no-selection value of -1. With a range selected, only the character before its start
		// goes.
		int start = editText.getSelectionStart();
		if (StringUtil.isNotBlank(text) && start > 0) {
			editText.getText().delete(start - 1, start);
		}
	}

	public static void dialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.messagedialog);
		dialog.setContentView(R.layout.activity_work_moment_dialog);
		Window window = dialog.getWindow();
		// lp is the window's own attribute object, so the changes below are in place when
		// dialog.show() adds the window.
		WindowManager.LayoutParams lp = window.getAttributes();
		// LEFT|TOP with x 0 and y set to title_height (in pixels, from getDimension) puts the
		// dialog flush left, just below a bar of that height.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;

		lp.x = 0;
		lp.y = (int)(activity.getResources().getDimension(R.dimen.title_height));
		WindowManager m = activity.getWindowManager();
		Display d = m.getDefaultDisplay();
		// Display.getWidth gives the screen width in pixels, so the dialog spans the full screen.
		lp.width = d.getWidth();
		// These lookups work before show because setContentView has already created the views.
		final LinearLayout wLayout = (LinearLayout) dialog.findViewById(R.id.work_moment_dialog_writte);
		final LinearLayout photoLayout = (LinearLayout) dialog.findViewById(R.id.work_moment_dialog_photo);
		final LinearLayout picLayout = (LinearLayout) dialog.findViewById(R.id.work_moment_dialog_picture);
		dialog.show();
		
		// Each option starts its target first, then dismisses the dialog.
		wLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, WorkMomentMessageActivity.class);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
		
		photoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera result returns under NEW_PICTURE_REQUEST, the same code
				// popupNewPhotoWindow uses, so one result branch serves both.
				activity.startActivityForResult(intent, ClientConfig.NEW_PICTURE_REQUEST);
				dialog.dismiss();
			}
		});
		
		picLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, WorkMomentPicActivity.class);
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
	}

	public static void momentPhotoWindow(final Activity activity) {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent();
				switch (which) {
				case 0:
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					activity.startActivityForResult(intent, ClientConfig.NEW_PICTURE_REQUEST);
					break;

				// Opens the in-app picture screen with startActivity, so unlike item 0 no result
				// comes back to the caller.
				case 1:
					intent.setClass(activity, WorkMomentPicActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					break;

				default:
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setItems(new String[] {
				activity.getString(R.string.popup_new_button_caption),
				activity.getString(R.string.popup_select_button_caption) },
				listener);
		builder.show();
	}
	
	/**
	 * 重新创建用于保存背景图片的空文件
	 */
	public static File createFile() {
		File takeCameraTmp = WorkMomentActivity.getInstance().saveBgImage();
		
		// createNewFile does nothing when the file already exists, so any old file is deleted
		// first to leave a fresh empty one. If creation fails, the error is only printed and the
		// File is still returned.
		if (takeCameraTmp.exists())
		{
			takeCameraTmp.delete();
		}
		
		try
		{
			takeCameraTmp.createNewFile();
		}
		catch (IOException e)
		{
			
			e.printStackTrace();
		}
		return takeCameraTmp;
	}
}
