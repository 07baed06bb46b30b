/*
 * builder() creates the sheet's whole view tree in code: a root column holding a white panel (a
 * hidden title plus a scrolling item column) and a separate cancel row, shown in a Dialog pinned
 * to the bottom at full width. addSheetItem only records items in sheetItemList, and show() turns
 * them into rows through setSheetItems, so items added after show appear only at the next show.
 * builder() must run first, because the setters and show use the views and the dialog it creates.
 */
package com.zallevan.officehelper.activity.examineapprove.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice sheet that rises from the bottom of the screen: an optional grey title, one row per
 * added item and a "取消" row. Tapping an item closes the sheet and calls that item's listener
 * with the item's number, counting from 1. Use: new ActionSheetDialog(context).builder(), then
 * the setters and addSheetItem (each returns the dialog), then show().
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private LinearLayout lLayout_content;
	/**
	 * Set by setTitle; it makes the first item get a divider above it, separating that item from
	 * the title.
	 */
	private boolean showTitle = false;
	private List<SheetItem> sheetItemList;
	private float density;

	public ActionSheetDialog(Context context) {
		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Calling it again makes a new dialog and new views, which drops an earlier title and cancel
	 * settings but keeps the recorded items.
	 */
	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// 8 dp, used both as the root padding and as the gap above the cancel row.
		int margin = dp(8);
		root.setPadding(margin, margin, margin, margin);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		root.addView(panel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		txt_title = new TextView(context);
		txt_title.setGravity(Gravity.CENTER);
		txt_title.setTextColor(Color.GRAY);
		txt_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		txt_title.setPadding(dp(10), dp(12), dp(10), dp(12));
		txt_title.setVisibility(View.GONE);
		panel.addView(txt_title, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Only the items scroll; the cancel row sits in root outside this scroll view, so it stays
		// visible under a long list.
		ScrollView scrollView = new ScrollView(context);
		lLayout_content = new LinearLayout(context);
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(lLayout_content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		panel.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView txt_cancel = createRow("取消", Color.BLACK);
		txt_cancel.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = margin;
		root.addView(txt_cancel, cancelParams);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context);
		// Android requires window features to be requested before content is set, so this call
		// must come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			// A transparent window lets the root padding show through, so only the panel and the
			// cancel row look white.
			dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.x = 0;
			lp.y = 0;
			// With bottom gravity and zero offsets, full width makes the sheet span the bottom
			// edge of the screen.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
		}
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		showTitle = true;
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem  the row's text
	 * @param color    the row's text colour
	 * @param listener called with the row's number (from 1) after the sheet closes
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			OnSheetItemClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	/**
	 * Clears the item column first, so calling show more than once does not duplicate rows.
	 */
	private void setSheetItems() {
		lLayout_content.removeAllViews();
		if (sheetItemList == null || sheetItemList.isEmpty()) {
			return;
		}
		// Counts from 1 because the listener gets 1-based numbers, hence get(i - 1): with three
		// items, tapping the second calls onClick(2).
		for (int i = 1; i <= sheetItemList.size(); i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			// A divider goes before every item but the first, and before the first too when a
			// title is shown: three items give two dividers, or three with a title.
			if (i > 1 || showTitle) {
				View line = new View(context);
				line.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
				lLayout_content.addView(line, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// A null colour falls back to Blue, whose hex text is parsed into a colour int.
			int textColor = Color.parseColor((sheetItem.color == null ? SheetItemColor.Blue
					: sheetItem.color).getName());
			TextView textView = createRow(sheetItem.name, textColor);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs, and a row with no listener
					// only closes the sheet.
					dialog.dismiss();
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
				}
			});
			lLayout_content.addView(textView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private TextView createRow(String text, int color) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(color);
		textView.setMinHeight(dp(45));
		textView.setPadding(dp(10), dp(10), dp(10), dp(10));
		return textView;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 45 dp at density 1.5 is 67.5, and adding 0.5 before
		// truncating gives 68.
		return (int) (value * density + 0.5f);
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	/**
	 * which is the item's 1-based position in the order of the addSheetItem calls.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	/**
	 * Each constant's name field is a hex colour string passed to Color.parseColor.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
