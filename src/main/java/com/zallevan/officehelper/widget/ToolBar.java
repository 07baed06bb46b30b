package com.zallevan.officehelper.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;

/**
 * Title bar of a screen: wraps the toolbar views of the activity's own layout, an ImageView
 * toolbar_left_back_btn (back), a TextView toolbar_title_text (title), an ImageView
 * toolbar_right_btn and a TextView toolbar_right_button. The buttons are static, so each new
 * ToolBar replaces them with its own activity's views; construct it after setContentView. The
 * setters here skip a view that the layout lacks.
 */
public class ToolBar {

	public static ImageView left_btn;
	/** Same back button as left_btn, for the screens that name it this way. */
	public static ImageView left_btn2;
	public static ImageView right_btn;
	public static TextView right_text_btn;

	public TextView title;

	private Activity mActivity;

	public ToolBar(Activity activity) {
		this.mActivity = activity;
		init();
	}

	private void init() {
		left_btn = (ImageView) mActivity.findViewById(R.id.toolbar_left_back_btn);
		left_btn2 = left_btn;
		title = (TextView) mActivity.findViewById(R.id.toolbar_title_text);
		right_btn = (ImageView) mActivity.findViewById(R.id.toolbar_right_btn);
		right_text_btn = (TextView) mActivity.findViewById(R.id.toolbar_right_button);
	}

	public void setToolbarCentreText(String text) {
		if (title != null) {
			title.setText(text);
		}
	}

	public void setToolbarRightText(String text) {
		if (right_text_btn != null) {
			right_text_btn.setText(text);
		}
	}

	public void setimage(ImageView imgBtn, int drawable) {
		if (imgBtn != null) {
			imgBtn.setImageResource(drawable);
		}
	}

	public void hideLeftButton() {
		setVisibility(left_btn, View.GONE);
	}

	public void hideCentreTextView() {
		setVisibility(title, View.GONE);
	}

	public void showRightButton() {
		setVisibility(right_btn, View.VISIBLE);
	}

	/**
	 * Acts on the right button of the most recently constructed ToolBar.
	 */
	public static void hideRightButton() {
		setVisibility(right_btn, View.GONE);
	}

	public void showRightTextButton() {
		setVisibility(right_text_btn, View.VISIBLE);
	}

	/**
	 * Acts on the right text button of the most recently constructed ToolBar.
	 */
	public static void hideRightTextButton() {
		setVisibility(right_text_btn, View.GONE);
	}

	private static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
