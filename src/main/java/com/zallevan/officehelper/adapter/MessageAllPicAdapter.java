/*
 * Album grid for picking chat images, where position 0 is always the camera entry. Every later
 * position shows the album at the same index of the list, with its name, its count and its first
 * image loaded by Universal Image Loader from a file URI. An empty or null list still produces the
 * single camera cell.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.model.WorkMomentPic;
import com.zallevan.officehelper.model.WorkMomentPicItem;
import com.zallevan.officehelper.util.StringUtil;

import java.util.List;

/**
 * 聊天选图的相册网格：第 0 格是拍照，其后第 position 格显示相册 dataList.get(position)
 * 的首张图、相册名和张数（与 MessageAllPicActivty 的点击下标一致）。
 */
public class MessageAllPicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<WorkMomentPic> mDataList;

	public MessageAllPicAdapter(Activity activity, List<WorkMomentPic> dataList) {
		mInflater = activity.getLayoutInflater();
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// At least one cell is always reported. Null or empty data gives 1, and a list of 5 gives
		// 5, because the camera cell takes index 0 and later cells read the list at their own
		// index.
		return mDataList == null ? 1 : Math.max(1, mDataList.size());
	}

	@Override
	public Object getItem(int position) {
		return position == 0 || mDataList == null ? null : mDataList.get(position);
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
			convertView = mInflater.inflate(R.layout.gridview_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			holder.nameTv = (TextView) convertView.findViewById(R.id.album_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			// Cancelling any pending load stops a recycled view from later receiving an album
			// thumbnail on top of the camera icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.ico_mycamera);
			holder.nameTv.setText(R.string.popup_new_button_caption);
			return convertView;
		}
		WorkMomentPic pic = mDataList.get(position);
		holder.nameTv.setText((pic.bucketName == null ? "" : pic.bucketName) + "(" + pic.count + ")");
		// The placeholder is set first, so a recycled cell does not keep the old album's image
		// while the new one loads, or when the album has no usable path.
		holder.imageView.setImageResource(R.drawable.view_message_image_loading);
		if (pic.imageList != null && !pic.imageList.isEmpty()) {
			WorkMomentPicItem item = pic.imageList.get(0);
			String path = StringUtil.isNotBlank(item.thumbnailPath) ? item.thumbnailPath : item.imagePath;
			if (StringUtil.isNotBlank(path)) {
				ImageLoader.getInstance().displayImage("file://" + path, holder.imageView);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView nameTv;
	}
}
