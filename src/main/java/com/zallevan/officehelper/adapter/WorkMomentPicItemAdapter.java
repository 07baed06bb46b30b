/*
 * Shows one album's images as a selectable grid for the work-moment picker. The selection lives in
 * WorkMomentPicActivity.ImageSelect and is shared across albums. Each bind copies it into the
 * item's isSelected flag, and a tap adds or removes the path there, notifies the optional
 * TextCallback and rebinds the grid. When nothing more can be selected, a message with what 0 goes
 * to the handler instead. Thumbnails load through BitmapCache and are matched to cells by the path
 * in the ImageView tag.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.BitmapCache;
import com.zallevan.officehelper.activity.WorkMomentPicActivity;
import com.zallevan.officehelper.model.WorkMomentPicItem;
import com.zallevan.officehelper.util.StringUtil;

import java.util.List;

/**
 * 工作圈选择图片：一个相册中的图片网格，点击选中或取消，选满时通知 Handler（what=0）提示
 */
public class WorkMomentPicItemAdapter extends BaseAdapter {

	private TextCallback textcallback = null;
	Activity activity;
	List<WorkMomentPicItem> dataList;
	private Handler mHandler;
	BitmapCache cache;
	/**
	 * Drops a finished load when the bitmap is null or when the path in params[0] no longer
	 * matches the cell's tag, meaning the cell was rebound to another image.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
			if (null == iv || null == bmp) {
				return;
			}
			String path = (String) params[0];
			if (null == path || !path.equals((String) iv.getTag())) {
				return;
			}
			iv.setImageBitmap(bmp);
		}
	};

	/**
	 * The handler must be non-null whenever the selection limit can be reached, because the full
	 * case posts a message to it.
	 */
	public WorkMomentPicItemAdapter(Activity activity, List<WorkMomentPicItem> obj, Handler mHandler) {
		this.activity = activity;
		dataList = obj;
		cache = new BitmapCache();
		this.mHandler = mHandler;
	}

	public interface TextCallback {
		void onListen();
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return null == dataList ? 0 : dataList.size();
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
			convertView = View.inflate(activity, R.layout.activity_work_moment_pic_item_row, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.work_moment_pic_item_row_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.work_moment_pic_item_row_isselected);
			holder.text = (TextView) convertView.findViewById(R.id.work_moment_pic_item_row_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final WorkMomentPicItem item = dataList.get(position);
		// An item with a blank path renders as an empty cell. Its tag, image, click listener and
		// selection mark are all cleared, so a recycled cell keeps nothing from its previous
		// image.
		if (StringUtil.isBlank(item.imagePath)) {
			holder.imageView.setTag(null);
			holder.imageView.setImageDrawable(null);
			holder.imageView.setOnClickListener(null);
			holder.selected.setImageDrawable(null);
			holder.text.setBackgroundColor(0);
			return convertView;
		}
		// Refreshing the flag from the shared selection on every bind keeps it correct when the
		// selection changed while another album was shown.
		item.isSelected = WorkMomentPicActivity.ImageSelect.isSelect(item.imagePath);
		holder.imageView.setTag(item.imagePath);
		cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);

		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.comment_data_select);
			holder.text.setBackgroundResource(R.drawable.comment_relatly_line);
		} else {
			holder.selected.setImageDrawable(null);
			holder.text.setBackgroundColor(0);
		}

		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					WorkMomentPicActivity.ImageSelect.removeImage(item.imagePath);
					item.isSelected = false;
				} else if (WorkMomentPicActivity.ImageSelect.couldSelectMore()) {
					WorkMomentPicActivity.ImageSelect.addImage(item.imagePath);
					item.isSelected = true;
				} else {
					Message.obtain(mHandler, 0).sendToTarget();
					return;
				}
				if (textcallback != null) {
					textcallback.onListen();
				}
				// Rebinding redraws every selection mark from the updated flags.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class Holder {
		private ImageView imageView;
		private ImageView selected;
		private TextView text;
	}
}
