/*
 * Shows one album's images as a grid and toggles selection when an image is tapped. Selection is
 * kept in NewImageGridActivity.ImageSelect, keyed by image path. Each item's isSelected is
 * refreshed from it on every bind, so the tick stays correct across recycled views and across
 * albums. When the limit is reached, a message with what=0 goes to the Handler instead of
 * selecting, and each successful toggle calls the TextCallback and redraws.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.BitmapCache;
import com.zallevan.officehelper.activity.mysign.NewImageGridActivity;
import com.zallevan.officehelper.activity.mysign.mode.NewImageItem;

import java.util.List;

/**
 * 考勤选图：一个相册里的图片网格，选中状态记在NewImageGridActivity.ImageSelect里；
 * 选满时向Handler发what=0
 */
public class NewImageGridAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen();
	}

	private Activity activity;
	private List<NewImageItem> dataList;
	private Handler mHandler;
	/**
	 * Optional; when it is null, nothing else is told about selection changes.
	 */
	private TextCallback textcallback;
	private BitmapCache cache = new BitmapCache();
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
			// Applies the bitmap only when the view's tag still equals the path passed as the
			// first param; getView tags each view with its image path.
			if (iv == null || bmp == null) {
				return;
			}
			String path = (String) params[0];
			if (path != null && path.equals(iv.getTag())) {
				iv.setImageBitmap(bmp);
			}
		}
	};

	public NewImageGridAdapter(Activity activity, List<NewImageItem> list, Handler handler) {
		this.activity = activity;
		this.dataList = list;
		this.mHandler = handler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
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
			convertView = View.inflate(activity, R.layout.pic_select_grid_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.pic_grid_item_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.pic_grid_item_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final NewImageItem item = dataList.get(position);
		// Read from the shared store on each bind, so the item's flag never outlives a change made
		// elsewhere.
		item.isSelected = NewImageGridActivity.ImageSelect.isSelect(item.imagePath);
		holder.imageView.setTag(item.imagePath);
		// Cleared so a recycled cell does not show the old image while the new one loads.
		holder.imageView.setImageBitmap(null);
		cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);
		holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		// A new listener is made on each bind so it captures this position's item.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					NewImageGridActivity.ImageSelect.removeImage(item.imagePath);
					item.isSelected = false;
				} else if (NewImageGridActivity.ImageSelect.couldSelectMore()) {
					NewImageGridActivity.ImageSelect.addImage(item.imagePath);
					item.isSelected = true;
				} else {
					// When the limit is reached, the Handler gets what=0 and neither the callback
					// nor a redraw happens.
					Message.obtain(mHandler, 0).sendToTarget();
					return;
				}
				if (textcallback != null) {
					textcallback.onListen();
				}
				// Redraws so the tick follows the new isSelected value.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * View holder kept in the cell's tag, so findViewById runs only when a cell is inflated.
	 */
	private class Holder {
		ImageView imageView;
		ImageView selected;
	}
}
