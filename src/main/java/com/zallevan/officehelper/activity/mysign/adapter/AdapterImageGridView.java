/*
 * Grid adapter for the photos attached to an attendance record, loading each one asynchronously
 * from a full URL. Paths starting with "http" are used as they are; any other path is appended to
 * the sign server URL.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.util.AsyncImageLoader;

/**
 * 考勤记录的照片网格：显示缩略图，相对路径前加考勤服务器地址
 */
public class AdapterImageGridView extends BaseAdapter {

	private Context mContext;
	/**
	 * May be null, which gives an empty grid.
	 */
	private String[] mPaths;

	public AdapterImageGridView(Context context, String[] paths) {
		mContext = context;
		mPaths = paths;
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.length;
	}

	@Override
	public Object getItem(int position) {
		return mPaths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.task_sign_image_gird, parent, false);
		}
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.ani_image_gird_iv);
		String path = mPaths[position];
		// For example, "/pic/a.jpg" becomes the sign server URL followed by "/pic/a.jpg", while a
		// path beginning with http is kept unchanged.
		final String url = path != null && path.startsWith("http") ? path
				: ServerConfigCache.getSignServerUrl() + path;
		// The tag lets the async callback skip a recycled view that now shows another URL.
		imageView.setTag(url);
		Bitmap bitmap = new AsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageUrl != null && imageUrl.equals(imageView.getTag())) {
					imageView.setImageBitmap(imageDrawable);
				}
			}
		});
		// Whatever loadDrawable returns right away is shown at once, and the callback later sets
		// the loaded bitmap.
		imageView.setImageBitmap(bitmap);
		return convertView;
	}
}
