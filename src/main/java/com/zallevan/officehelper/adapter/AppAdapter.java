/*
 * Binds a list of App records to rows that show an icon, a name and a description line. getView
 * reuses a row's cached views and works out the icon address. It then starts an asynchronous icon
 * load whose callback finds the icon view again by its tag, and shows a ready bitmap or a default
 * image in the meantime. Apps of source type SOURCE_TYPE_APP show download count and size; other
 * source types show their intro text.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.List;

public class AppAdapter extends BaseAdapter {
	private Context mContext;

	private List<App> mApps;
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the custom_app_status string array resource.
	 */
	String[] statusStr = new String[3];

	public AppAdapter(Context context, List<App> apps) {
		mContext = context;
		mApps = apps;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		statusStr = mContext.getResources().getStringArray(R.array.custom_app_status);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mApps != null ? mApps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder tag;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.custom_app_item_row, parent, false);
			tag = new ViewHolder();
			tag.iconView = (ImageView) convertView.findViewById(R.id.moudle_icon_iv);
			tag.nameView = (TextView) convertView.findViewById(R.id.moudle_name_tv);
			tag.desView = (TextView) convertView.findViewById(R.id.moudle_des_tv);
			tag.btView = (Button) convertView.findViewById(R.id.moudle_status_bt);
			tag.pgBar = (ProgressBar) convertView.findViewById(R.id.app_download_pb);

			convertView.setTag(tag);

		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		try {
			final App app = mApps.get(position);
			// The icon view is tagged with the raw icon value so the load callback can find it
			// again. Once a recycled row is retagged for another app, the old value no longer
			// matches and the late image is not applied.
			tag.iconView.setTag(app.getIcon());
			String photo = "";
			// Icon values containing "http" are used as they are. Other non-blank values get the
			// server URL put in front. A blank icon leaves photo as an empty string.
			if (StringUtil.isNotBlank(app.getIcon())) {
				if (app.getIcon().contains("http") || app.getIcon().contains("https")) {
					photo = app.getIcon();
				} else {
					photo = PrefName.getServerUrl() + app.getIcon();
				}
			}
			final View view = convertView;
			// A non-null return is used at once below as a ready image. The callback handles an
			// image that arrives later and gives it corners of radius 40.
			Bitmap bitmap = new AsyncImageLoader().loadDrawable(photo, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) view.findViewWithTag(app.getIcon());
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(ImageTool.getRoundedCornerBitmap(imageDrawable, 40));
					}
				}
			});

			// 如果是自定义应用，则设置不同的背景色
			if (app.getSourceType() == App.SOURCE_TYPE_MOUDLE) {
				// Module apps get the active background color. Other apps get background resource
				// 0, which clears a color left on a recycled row.
				tag.iconView.setBackgroundColor(mContext.getResources().getColor(R.color.app_active_color));
			} else {
				tag.iconView.setBackgroundResource(0);
			}

			if (bitmap != null) {
				tag.iconView.setImageBitmap(ImageTool.getRoundedCornerBitmap(bitmap, 40));
			} else {
				tag.iconView.setImageResource(R.drawable.android);
			}

			tag.nameView.setText(app.getName());
			// Store apps show the download count followed by the download_count label, and add " |
			// " plus the size only when the size is not blank. For example, 12 downloads with size
			// 3MB show 12, the label, " | 3MB".
			if (app.getSourceType() != App.SOURCE_TYPE_APP) {
				tag.desView.setText(app.getIntro());
			} else {
				String size = StringUtil.null2blank(app.getSize());
				if (StringUtil.isBlank(size)) {
					tag.desView.setText(app.getDownloadTimes() + mContext.getString(R.string.download_count));
				} else {
					tag.desView.setText(app.getDownloadTimes() + mContext.getString(R.string.download_count) + " | " + size);
				}
			}

		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView desView;
		public Button btView;
		public ProgressBar pgBar;
	}

}
