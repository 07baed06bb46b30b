/*
 * Shows the preview picture of each CollectPro in a grid cell, with one ImageView cached in a
 * ViewHolder per cell. On each bind, initPicView tags the view with the picture path and paints a
 * loading placeholder. It then replaces the placeholder with a bitmap decoded from a local file or
 * fetched through AsyncImageLoader, whose callback paints only if the tag still matches.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.CollectPro;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCollectGridAdapter extends BaseAdapter {
	/* 收藏图片数据源 */
	private List<CollectPro> collects = new ArrayList<CollectPro>();

	// 上下文对象
	private Context mContext;
	/**
	 * Prefix joined to non-local preview paths before they are loaded.
	 */
	private String url = "";
	// 布局加载对象
	private LayoutInflater inflater;
	private ContactDataUpdate contactDataUpdate;
	AsyncImageLoader imageLoader;

	/**
	 * 构造函数
	 * 
	 * @param imContext 上下文
	 */
	public MessageCollectGridAdapter(Context imContext, String urL1) {
		this.mContext = imContext;
		url = urL1;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contactDataUpdate = ContactDataUpdate.getInstance();
		imageLoader = new AsyncImageLoader();
	}

	/**
	 * 获取数据集
	 */
	public List<CollectPro> getCollects() {
		return collects;
	}

	/**
	 * 设置数据集
	 */
	public void setCollects(List<CollectPro> collects) {
		// Stores the caller's list without copying; null gives a count of 0.
		this.collects = collects;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (collects != null) {
			count = collects.size();
		}
		return count;
	}

	@Override
	public Object getItem(int i) {
		// Returns null for every position; read items through getCollects.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * 为每一项显示收藏图片的预览图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// Errors such as a stale position are printed, and the cell keeps the picture from its
			// earlier binding.
			initPicView(viewHolder.imageView, collects.get(position).getPicpre());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void initPicView(final ImageView imageView, final String picpre) {
		imageView.setTag(picpre);
		// The placeholder is painted before any load, so a recycled cell never shows its previous
		// item's picture while the new one loads.
		Bitmap b = ImageTool.drawableToBitmapByBD(mContext.getResources().getDrawable(R.drawable.view_message_image_loading));
		imageView.setImageBitmap(b);
		Bitmap d = null;
		if (StringUtil.isNotBlank(picpre)) {
			// 本地文件直接解码，否则从服务器异步加载
			if (picpre.contains("officehelper")) {
				d = BitmapFactory.decodeFile(picpre);
			} else {
				d = imageLoader.loadDrawable(this.url + picpre, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (picpre.equals(imageView.getTag())) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				});
			}
		}
		// When no bitmap is ready at once (blank path, failed decode or pending load), the
		// placeholder stays; a pending load replaces it later in the callback.
		if (d == null) {
			imageView.setImageBitmap(b);
		} else {
			imageView.setImageBitmap(d);
		}
	}

	class ViewHolder {
		ImageView imageView;
	}
}
