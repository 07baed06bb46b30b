/*
 * Builds Toasts with a custom view: either an icon plus text inflated from toast_layout, or a bare
 * image. Each factory sets the view, centres it vertically with zero offsets and applies the
 * caller's duration. The toast is returned unshown, so the caller must call show().
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.officehelper.R;

/**
 * 自定义Toast
 */
public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}

	/**
	 * makeImgAndTextToast(显示图片和文字，文字是资源ID)
	 * 
	 * @param context
	 * @param resId
	 * @param textId
	 * @param duration
	 * @return MyToast
	 */
	public static MyToast makeImgAndTextToastId(Context context, int resId,
			int textId, int duration) {
		MyToast result = new MyToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; the toast hosts the view once setView is called.
		View v = inflate.inflate(R.layout.toast_layout, null);
		ImageView tipsImage = (ImageView) v.findViewById(R.id.tips_icon);
		tipsImage.setImageResource(resId);
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		// setText(int) resolves textId as a string resource, so an int that is not a string
		// resource throws Resources.NotFoundException.
		tv.setText(textId);
		result.setView(v);
		// CENTER_VERTICAL with x and y offsets of 0 puts the toast at the vertical middle of the
		// screen.
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		// duration is passed straight to Toast, which expects LENGTH_SHORT or LENGTH_LONG.
		result.setDuration(duration);
		return result;
	}
	
	/**
	 * makeImgAndTextToast(显示图片和文字，文字是字符串)
	 * 
	 * @param context
	 * @param resId
	 * @param s
	 * @param duration
	 * @return MyToast
	 */
	public static MyToast makeImgAndTextToastText(Context context, int resId,
			CharSequence s, int duration) {
		MyToast result = new MyToast(context);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflate.inflate(R.layout.toast_layout, null);
		ImageView tipsImage = (ImageView) v.findViewById(R.id.tips_icon);
		tipsImage.setImageResource(resId);
		TextView tv = (TextView) v.findViewById(R.id.tips_msg);
		// The text is used as given, so no resource lookup happens here.
		tv.setText(s);
		result.setView(v);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);
		return result;
	}
	
	/**
	 * makeImgToastText(只显示图片)
	 * 
	 * @param context
	 * @param resId
	 * @param duration
	 * @return MyToast
	 */
	public static MyToast makeImgToastText(Context context, int resId,int duration) {
		MyToast result = new MyToast(context);
		// No layout is inflated here; the ImageView alone becomes the toast's view, so no text
		// appears.
		ImageView image = new ImageView(context);
		image.setImageResource(resId);
		result.setView(image);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(duration);
		return result;
	}
	
}
