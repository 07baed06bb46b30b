/*
 * Lists the device photo albums for the work-moment image picker. Row 0 is always the camera
 * entry, showing the shared bitmap held by WorkMomentPicActivity or a placeholder. Every other row
 * shows its album's name, image count and first image, loaded through BitmapCache. The first
 * image's path is stored as the ImageView tag, and the shared callback only sets a bitmap whose
 * path still matches that tag.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.BitmapCache;
import com.zallevan.officehelper.activity.WorkMomentPicActivity;
import com.zallevan.officehelper.model.WorkMomentPic;
import com.zallevan.officehelper.model.WorkMomentPicItem;

import java.util.List;

/**
 * 工作圈选择图片：相册列表。第 0 格为拍照，其余每格显示一个相册的首张图片、名称和数量
 */
public class WorkMomentPicAdapter extends BaseAdapter {

	Activity activity;
	List<WorkMomentPic> dataList;
	BitmapCache cache;
	/**
	 * The callback treats params[0] as the path the load was started for. Comparing it with the
	 * current tag drops results for a row that has since been recycled to another album.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
			if (null == iv || null == bmp) {
				return;
			}
			String path = (String) params[0];
			if (null == path || !path.equals(iv.getTag())) {
				return;
			}
			iv.setImageBitmap(bmp);
		}
	};

	public WorkMomentPicAdapter(Activity activity, List<WorkMomentPic> list) {
		this.activity = activity;
		this.dataList = list;
		cache = new BitmapCache();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(activity, R.layout.work_moment_pic_row, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.work_moment_pic_row_image);
			holder.name = (TextView) convertView.findViewById(R.id.work_moment_pic_row_name);
			holder.count = (TextView) convertView.findViewById(R.id.work_moment_pic_row_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Clearing the tag first makes any load still pending for this recycled row fail the tag
		// check, including when the row turns into the camera cell.
		holder.imageView.setTag(null);
		if (position == 0) {
			// 第一格：拍照
			if (WorkMomentPicActivity.bimap != null) {
				holder.imageView.setImageBitmap(WorkMomentPicActivity.bimap);
			} else {
				holder.imageView.setImageResource(R.drawable.comment_addpic_unfocused);
			}
			holder.name.setText("拍照");
			holder.count.setText("");
			return convertView;
		}
		WorkMomentPic bucket = dataList.get(position);
		holder.name.setText(bucket.bucketName == null ? "" : bucket.bucketName);
		// The size of the loaded image list wins; the stored count is used only when no list was
		// loaded.
		holder.count.setText(String.valueOf(bucket.imageList != null ? bucket.imageList.size() : bucket.count));
		// The placeholder is set before the load, so a recycled row never shows another album's
		// cover while loading.
		holder.imageView.setImageResource(R.drawable.nophoto);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			WorkMomentPicItem item = bucket.imageList.get(0);
			holder.imageView.setTag(item.imagePath);
			cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);
		}
		return convertView;
	}

	private class Holder {
		private ImageView imageView;
		private TextView name;
		private TextView count;
	}
}
