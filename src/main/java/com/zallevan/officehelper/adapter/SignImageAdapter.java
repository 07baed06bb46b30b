/*
 * Feeds a grid with thumbnails of the photos already attached to a sign-in, one cell per ImageFile
 * in the caller's list. Each cell inflates a single-image layout and shows that entry's thumbnail
 * bitmap. The list is held by reference, so the caller edits it and then notifies the adapter.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.sign.SignCreateActivity;

import java.util.List;

/**
 * 任务签到时已添加的照片缩略图
 */
public class SignImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<SignCreateActivity.ImageFile> mImages;

	public SignImageAdapter(Context context, List<SignCreateActivity.ImageFile> images) {
		mContext = context;
		mImages = images;
	}

	public int getCount() {
		// A null list gives an empty grid instead of failing.
		return mImages == null ? 0 : mImages.size();
	}

	public Object getItem(int position) {
		return mImages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_sign_image_gird, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ani_image_gird_iv);
		imageView.setImageBitmap(mImages.get(position).getThumbBitmap());
		return convertView;
	}
}
