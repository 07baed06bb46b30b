/*
 * Supplies the image grid of a work-moment post. Each item is a relative path that is appended to
 * a base address and loaded through AsyncImageLoader. Cells are recycled through a ViewHolder. The
 * loader callback checks a keyed tag on the ImageView, so a late result never lands on a cell that
 * now shows another path.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;

/**
 * 工作圈动态中的图片九宫格：每项为相对路径，加上服务器地址前缀后加载；点击由 GridView 处理
 */
public class WorkMomentImageAdapter extends BaseAdapter {

	private String[] urls;
	private String url;
	private LayoutInflater mLayoutInflater;
	private AsyncImageLoader imageLoader;

	public WorkMomentImageAdapter(Context context, String[] urls, String url) {
		// A null array and a null base address become empty values, so getCount and the string
		// join below never see null.
		this.urls = urls == null ? new String[0] : urls;
		this.url = url == null ? "" : url;
		mLayoutInflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gridview_detail_item, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.detail_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String path = urls[position];
		final ImageView imageView = viewHolder.imageView;
		// 复用的格子先显示默认图，加载完成时只在格子仍显示同一张图时才设置；
		// 格子本身即 ImageView，其普通 tag 是 ViewHolder，路径放在以 id 为键的 tag 里
		imageView.setTag(R.id.detail_image, path);
		imageView.setImageResource(R.drawable.nophoto);
		// A blank path keeps the default image and starts no load.
		if (StringUtil.isNotBlank(path)) {
			Bitmap bitmap = imageLoader.loadDrawable(url + path, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && path.equals(imageView.getTag(R.id.detail_image))) {
						imageView.setImageBitmap(imageDrawable);
					}
				}
			});
			// A non-null return is shown at once, without waiting for the callback. With null, the
			// cell keeps the default image until the callback delivers a matching bitmap.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
	}
}
