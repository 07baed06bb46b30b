/*
 * Backs a grid of approval kinds in which each cell shows a title from a string-array resource and
 * an icon from a fixed drawable list. Titles and icons are matched by position. The constructor
 * loads both arrays once. getView inflates or recycles a cell through a ViewHolder and binds the
 * title, a gray text color and the icon for that position.
 */
package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;

public class NewMoreExamineAdapter extends BaseAdapter {

	private String[] appTitles;
	private Context mContext;
	private Drawable[] mIcons;

	public NewMoreExamineAdapter(Context context) {
		mContext = context;
		appTitles = mContext.getResources().getStringArray(
				R.array.main_more_examine_titles);
		// The icons are built once here, so getView only indexes the array.
		mIcons = initIcons(this.appTitles.length);
	}

	/**
	 * The drawable order must match the order of titles in the string-array resource, because
	 * getView reads both arrays with the same position.
	 */
	private Drawable[] initIcons(int length) {
		// 注意顺序
		Drawable[] drawables = new Drawable[] {
				// 请假
				mContext.getResources().getDrawable(R.drawable.qingjia_icon),
				// 加班
				mContext.getResources().getDrawable(R.drawable.jiaban_icon),
				// 外勤
				mContext.getResources().getDrawable(R.drawable.waiqin_icon),
				// 出差
				mContext.getResources().getDrawable(R.drawable.chuchai_icon),
				// 报销
				mContext.getResources().getDrawable(R.drawable.baoxiao_icon),
				// 采购
				mContext.getResources().getDrawable(R.drawable.caigou_icon),
				// 自定义
				mContext.getResources().getDrawable(R.drawable.zidingyi_icon) };
		return drawables;
	}

	public int getCount() {
		// The cell count follows the titles, not the seven icons. If there are more titles,
		// getView's icon lookup fails for position 7 onward, the catch ignores the failure, and a
		// recycled cell keeps its old icon.
		return this.appTitles.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext
					.getSystemService("layout_inflater");
			// Inflating with the parent and false applies the grid's layout params without
			// attaching the cell, which the adapter contract requires.
			convertView = layoutInflater.inflate(
					R.layout.more_examine_grid_view_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.icon_iv);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.name_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(appTitles[position]);
		viewHolder.nameView.setTextColor(mContext.getResources().getColor(
				R.color.text_color_gary));
		
		try {
			viewHolder.iconView.setImageDrawable(mIcons[position]);
		} catch (Exception e) {
			
		}
		

		return convertView;
	}

	private class ViewHolder {
		public ImageView iconView;
		public TextView nameView;

		private ViewHolder() {
		}
	}

}
