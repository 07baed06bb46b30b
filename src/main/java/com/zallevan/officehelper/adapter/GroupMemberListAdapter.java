/*
 * Shows the members of a chat room as rows with the user name and a round avatar. The avatar URL
 * is the server URL from PrefName plus the member's image path, and it is stored as the image
 * view's tag. AsyncImageLoader delivers the bitmap either as its return value or later through the
 * callback, which applies it only while the tag still matches.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.List;

public class GroupMemberListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	
	private List<UserRoom> mListData;

	private Context mContext;

	private AsyncImageLoader mImageLoader;

	public GroupMemberListAdapter(Context context, List<UserRoom> list) {
		mContext = context;
		mListData = list;
		// The context must be an Activity, because its layout inflater is taken through a cast
		// that fails for other contexts.
		mInflater = ((Activity) context).getLayoutInflater();
		mImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; the list passed in is kept by reference.
		return mListData == null ? 0 : mListData.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against parent without attaching it gives the row the list's layout
			// params.
			convertView = mInflater.inflate(R.layout.member_list_row, parent,
					false);
			viewHolder.nameTv = (TextView) convertView
					.findViewById(R.id.member_name_tv);
			viewHolder.photoIv = (ImageView) convertView
					.findViewById(R.id.member_photo_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTv.setText(mListData.get(position).getUserName());
		// 头像
		Bitmap d = null;
		final ImageView iv = viewHolder.photoIv;
		// The tag is cleared so that a recycled row with no image path ignores any load still
		// pending for its previous member.
		iv.setTag(null);
		if (StringUtil.isNotBlank(mListData.get(position)
				.getImageUrl())) {
			String url = PrefName.getServerUrl();
			iv.setTag(url + mListData.get(position).getImageUrl());
			// 根据图片路径异步加载成员头像
			d = mImageLoader.loadDrawable(url
					+ mListData.get(position).getImageUrl(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							// The tag holds the full URL, so this match relies on the loader
							// passing back the same URL it was given.
							if (imageUrl.equals(iv.getTag())) {
								iv.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
							}
						}
					});
		}

		// The image is set here only when the loader returns it at once. Otherwise the placeholder
		// is shown and the callback sets it later.
		if (d != null) {
			iv.setImageBitmap(ImageTool.getRoundedBitmap(d));
		} else {
			iv.setImageResource(R.drawable.nophoto);
		}

		return convertView;
	}

	private class ViewHolder {
		public TextView nameTv;
		public ImageView photoIv;
	}
}
