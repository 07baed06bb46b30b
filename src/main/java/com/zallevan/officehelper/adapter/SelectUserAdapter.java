/*
 * Adapter for choosing a group member to mention. Rows come from the filtered list when one is set
 * and otherwise from the full list the caller owns, so data() is the single source for the count,
 * the items and the views. Each row shows the member's name and a rounded avatar fetched by
 * AsyncImageLoader from the server URL plus the user's image path. Tapping a row returns the name
 * in extra "name" with RESULT_OK and finishes the activity.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊 @ 选人列表：显示成员头像和姓名，可按姓名过滤；点一行把姓名（extra "name"）返回给聊天界面。
 */
public class SelectUserAdapter extends BaseAdapter implements Filterable {

	private Activity mActivity;
	private LayoutInflater mInflater;
	/** 全部成员（调用方持有并往里添加） */
	private List<UserRoom> mAllData;
	/** 过滤后显示的成员，为 null 时显示全部 */
	private List<UserRoom> mShowData;
	private AsyncImageLoader mImageLoader;
	private Filter mFilter;

	public SelectUserAdapter(Activity activity, List<UserRoom> list) {
		mActivity = activity;
		mAllData = list;
		mInflater = activity.getLayoutInflater();
		mImageLoader = new AsyncImageLoader();
	}

	private List<UserRoom> data() {
		return mShowData != null ? mShowData : mAllData;
	}

	@Override
	public int getCount() {
		return data() == null ? 0 : data().size();
	}

	@Override
	public Object getItem(int position) {
		return data().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.member_list_row, parent, false);
			holder.nameTv = (TextView) convertView.findViewById(R.id.member_name_tv);
			holder.photoIv = (ImageView) convertView.findViewById(R.id.member_photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserRoom user = data().get(position);
		holder.nameTv.setText(user.getUserName());
		final ImageView iv = holder.photoIv;
		// The default avatar and the tag are set before loading, so a reused row neither shows the
		// previous member's photo nor accepts that member's late callback.
		iv.setImageResource(R.drawable.nophoto);
		iv.setTag(user.getImageUrl());
		if (StringUtil.isNotBlank(user.getImageUrl())) {
			// When loadDrawable returns a bitmap, it is drawn at once. On the callback path, the
			// bitmap is drawn only if it is non-null and the row's tag still holds this user's
			// image path.
			Bitmap d = mImageLoader.loadDrawable(PrefName.getServerUrl() + user.getImageUrl(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null && user.getImageUrl().equals(iv.getTag())) {
								iv.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
							}
						}
					});
			if (d != null) {
				iv.setImageBitmap(ImageTool.getRoundedBitmap(d));
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("name", user.getUserName());
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// A blank or whitespace-only query yields null values. publishResults stores
					// that null, so data() falls back to the full list.
					if (constraint == null || constraint.toString().trim().length() == 0) {
						results.values = null;
						results.count = 0;
						return results;
					}
					String key = constraint.toString().trim();
					List<UserRoom> list = new ArrayList<UserRoom>();
					// Filtering runs on a worker thread, so the loop walks a copy of mAllData
					// rather than the list the caller keeps adding to.
					for (UserRoom u : new ArrayList<UserRoom>(mAllData)) {
						// Matching is a case-sensitive substring test on the trimmed query: "ab"
						// matches "cabin" but does not match "CABIN".
						if (u.getUserName() != null && u.getUserName().contains(key)) {
							list.add(u);
						}
					}
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The filtered list is stored without copying. A null value here means every
					// member is shown.
					mShowData = (List<UserRoom>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return mFilter;
	}

	private class ViewHolder {
		TextView nameTv;
		ImageView photoIv;
	}
}
